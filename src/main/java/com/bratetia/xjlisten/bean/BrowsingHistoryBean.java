/*
 * Models a browsing-history response in three nested levels: a top object with a status and a
 * result, a result holding per-date groups, and each group holding a play date and the records
 * played on it. Each record keeps the product's id, type, singular and multiset flags next to
 * display values such as name, cover, author, progress, collection count and video duration. Every
 * field except status has a plain getter and setter; nothing is computed, validated or sorted, so
 * lists stay null until set and keep whatever order they were given.
 */
package com.bratetia.xjlisten.bean;

import java.util.List;

public class BrowsingHistoryBean {
    private int status;
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        /**
         * One entry per play date, kept in the order received, since no sorting happens here.
         */
        private List<UserPlayRecordsBean> userPlayRecords;

        public List<UserPlayRecordsBean> getUserPlayRecords() {
            return userPlayRecords;
        }

        public void setUserPlayRecords(List<UserPlayRecordsBean> userPlayRecords) {
            this.userPlayRecords = userPlayRecords;
        }

        public static class UserPlayRecordsBean {
            /**
             * Kept as raw text and never parsed, so any date format passes through unchanged.
             */
            private String playDate;
            /**
             * The records belonging to playDate; null until setRecordList runs.
             */
            private List<RecordListBean> recordList;

            public String getPlayDate() {
                return playDate;
            }

            public void setPlayDate(String playDate) {
                this.playDate = playDate;
            }

            public List<RecordListBean> getRecordList() {
                return recordList;
            }

            public void setRecordList(List<RecordListBean> recordList) {
                this.recordList = recordList;
            }

            public static class RecordListBean {
                /**
                 * isSingular, isMultiset and type are raw ints with no range check, so any value
                 * given is kept as is.
                 */
                private int isSingular;
                private int isMultiset;
                /**
                 * Plain int id; an unset record reports 0 here.
                 */
                private int productId;
                private int type;
                private String bookName;
                private String mainPhoto;
                private String bookAuthor;
                /**
                 * progress, collectionNum and videoDuration are Strings rather than numbers, so a
                 * caller must parse them before comparing or doing arithmetic.
                 */
                private String progress;

                private String collectionNum;

                private String videoDuration;

                public int getIsMultiset() {
                    return isMultiset;
                }

                public void setIsMultiset(int isMultiset) {
                    this.isMultiset = isMultiset;
                }


                public int getIsSingular() {
                    return isSingular;
                }

                public void setIsSingular(int isSingular) {
                    this.isSingular = isSingular;
                }

                public int getProductId() {
                    return productId;
                }

                public void setProductId(int productId) {
                    this.productId = productId;
                }

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }

                public String getCollectionNum() {
                    return collectionNum;
                }

                public void setCollectionNum(String collectionNum) {
                    this.collectionNum = collectionNum;
                }

                public String getVideoDuration() {
                    return videoDuration;
                }

                public void setVideoDuration(String videoDuration) {
                    this.videoDuration = videoDuration;
                }

                public String getBookName() {
                    return bookName;
                }

                public void setBookName(String bookName) {
                    this.bookName = bookName;
                }

                public String getMainPhoto() {
                    return mainPhoto;
                }

                public void setMainPhoto(String mainPhoto) {
                    this.mainPhoto = mainPhoto;
                }

                public String getBookAuthor() {
                    return bookAuthor;
                }

                public void setBookAuthor(String bookAuthor) {
                    this.bookAuthor = bookAuthor;
                }

                public String getProgress() {
                    return progress;
                }

                public void setProgress(String progress) {
                    this.progress = progress;
                }
            }


        }


    }

}
