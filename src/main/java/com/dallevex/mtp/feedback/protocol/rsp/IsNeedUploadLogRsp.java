package com.dallevex.mtp.feedback.protocol.rsp;

/**
 * Reply to the need-upload check: whether logs are wanted, the size cap, and the feedback ids
 * that want them.
 */
public class IsNeedUploadLogRsp {

    private FeedbackData[] feedback;
    private long maxFileSize;
    private boolean requireLog;

    public FeedbackData[] getFeedback() {
        return feedback;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public boolean isRequireLog() {
        return requireLog;
    }

    /**
     * One feedback id that wants logs, with the time range, an optional client command, and
     * whether logs are collected at once (supplementary) or queued.
     */
    public static class FeedbackData {
        private String clientCmd;
        private String fbId;
        private long logBeginTime;
        private long logEndTime;
        private boolean requireSupplementary;

        public String getClientCmd() {
            return clientCmd;
        }

        public String getFbId() {
            return fbId;
        }

        public long getLogBeginTime() {
            return logBeginTime;
        }

        public long getLogEndTime() {
            return logEndTime;
        }

        public boolean isRequireSupplementary() {
            return requireSupplementary;
        }
    }
}
