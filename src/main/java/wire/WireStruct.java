package wire;

import output.LogConfig;

/**
 * A struct of the tagged binary wire format: each field is written under its own tag by writeTo
 * and read back by readFrom; display prints it for people.
 */
public abstract class WireStruct {
    public abstract void display(int indent, StringBuilder sb);

    public abstract void readFrom(TaggedAdapter taggedAdapter);

    public abstract void writeTo(LogConfig logConfig);

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        display(0, sb);
        return sb.toString();
    }
}
