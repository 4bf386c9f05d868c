package com.renvenix.filemanager.localfilemanager;

public class LocalFileOpt {

    /** Where a file list comes from. */
    public enum SourceType {
        /**
         * SourceTypeWithNone is the only constant, so getSourceType always returns 0.
         */
        SourceTypeWithNone(0);

        private final int sourceType;

        SourceType(int sourceType) {
            this.sourceType = sourceType;
        }

        public int getSourceType() {
            return sourceType;
        }
    }
}
