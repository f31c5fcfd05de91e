/*
 * Mutable response holder for a log upload range query: a status code, a list of range strings and
 * nested file metadata, all set and read through plain accessors.
 */
package com.dallevex.mtp.feedback.protocol.rsp;

import java.util.List;

public class LogUploadRangeRsp {

    private MetaData metadata;
    private List<String> range;
    private int status;

    public MetaData getMetadata() {
        return metadata;
    }

    public List<String> getRange() {
        return range;
    }

    public int getStatus() {
        return status;
    }

    public void setMetadata(MetaData metadata) {
        this.metadata = metadata;
    }

    public void setRange(List<String> range) {
        this.range = range;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Prints the status and the list's own string form; metadata is omitted, and a null range
        // prints as null.
        return "LogUploadRangeRsp{" +
                "status=" + status +
                ", range length: " + range +
                '}';
    }

    /**
     * File metadata in which every field, including size, is kept as a String.
     */
    public static class MetaData {
        private String md5;
        private String name;
        private String size;

        public String getMd5() {
            return md5;
        }

        public String getName() {
            return name;
        }

        public String getSize() {
            return size;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSize(String size) {
            this.size = size;
        }
    }

}
