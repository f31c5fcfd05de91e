/*
 * Renders a wire struct as indented text into one shared StringBuilder, one line per field in the
 * form "name: value". Each displayer knows only its own indent. A nested struct is drawn by its
 * own display call at indent + 1. A list makes an inner displayer one level deeper for its items.
 * Every level appends to the same builder in order.
 */
package display;

import java.util.Collection;

import wire.WireStruct;

/** Prints a wire struct's fields for people, one per line, nested structs and lists indented. */
public final class StructDisplayer {
    public final StringBuilder builder;
    private final int indent;

    public StructDisplayer(int indent, StringBuilder builder) {
        this.indent = indent;
        this.builder = builder;
    }

    /**
     * Writes one tab per indent level. A null name writes only the tabs, which lines up closing
     * braces and unnamed list items.
     */
    public void displayFieldName(String name) {
        for (int i = 0; i < indent; i++) {
            builder.append('\t');
        }
        if (name != null) {
            builder.append(name).append(": ");
        }
    }

    public void displayString(String value, String name) {
        displayFieldName(name);
        builder.append(value).append('\n');
    }

    public void displayLong(long value, String name) {
        displayFieldName(name);
        builder.append(value).append('\n');
    }

    public void displayStruct(WireStruct struct, String name) {
        displayFieldName(name);
        if (struct == null) {
            builder.append("null\n");
            return;
        }
        builder.append("{\n");
        struct.display(indent + 1, builder);
        displayFieldName(null);
        builder.append("}\n");
    }

    public void displayList(Collection list, String name) {
        displayFieldName(name);
        if (list == null) {
            builder.append("null\n");
            return;
        }
        // The size comes before the bracket, so a two-item list named tags opens as "tags: 2, [".
        builder.append(list.size()).append(", [\n");
        StructDisplayer inner = new StructDisplayer(indent + 1, builder);
        for (Object item : list) {
            if (item instanceof WireStruct) {
                inner.displayStruct((WireStruct) item, null);
            } else {
                inner.displayString(String.valueOf(item), null);
            }
        }
        displayFieldName(null);
        builder.append("]\n");
    }
}
