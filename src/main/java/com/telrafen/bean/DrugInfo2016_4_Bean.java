/*
 * Data holder for user comments on a drug: a summary line, a total page count and a list of
 * comments. Each comment holds author, date, text, photo and three scores. It only stores and
 * returns values.
 */
package com.telrafen.bean;

import java.util.List;

public class DrugInfo2016_4_Bean {


    /**
     * info : 有349位用户评论，共有270位用户给出推荐意见
     * totalPageCount : 7
     */

    private String info;
    /**
     * A primitive int, so a count that is never set reads as 0.
     */
    private int totalPageCount;
    /**
     * Stays null until setComments is called.
     */
    private List<CommentsEntity> comments;

    public void setInfo(String info) {
        this.info = info;
    }

    public void setTotalPageCount(int totalPageCount) {
        this.totalPageCount = totalPageCount;
    }

    public void setComments(List<CommentsEntity> comments) {
        this.comments = comments;
    }

    public String getInfo() {
        return info;
    }

    public int getTotalPageCount() {
        return totalPageCount;
    }

    public List<CommentsEntity> getComments() {
        return comments;
    }

    /**
     * One comment; every field is a string, and photo does not appear in the sample.
     */
    public static class CommentsEntity {
        /**
         * content : 使用后每个月的末期不适感减轻了，随叫随到的疲惫感也不知道哪去了，不会再没有力气了。对于那些因为贫血（缺铁）身心起疑（好像自己得了什么大病）而又不愿吃药排异的人来说，补铁片比较稳定的推荐。
         * commtime : 2009-06-29
         * member : 匿名用户
         * id : AMYYVLAUOTTM
         * point1 : 85
         * point2 : 100
         * point3 : 85
         */

        private String photo;
        private String content;
        private String commtime;
        private String member;
        private String id;
        /**
         * The three scores are strings (e.g. "85"), so numeric use needs parsing; commtime is
         * likewise a plain date string.
         */
        private String point1;
        private String point2;
        private String point3;

        public void setPoint3(String point3) {
            this.point3 = point3;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public void setPoint2(String point2) {
            this.point2 = point2;
        }

        public void setPoint1(String point1) {
            this.point1 = point1;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCommtime(String commtime) {
            this.commtime = commtime;
        }

        public void setMember(String member) {
            this.member = member;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPoint3() {
            return point3;
        }

        public String getPhoto() {
            return photo;
        }

        public String getPoint2() {
            return point2;
        }

        public String getPoint1() {
            return point1;
        }

        public String getContent() {
            return content;
        }

        public String getCommtime() {
            return commtime;
        }

        public String getMember() {
            return member;
        }

        public String getId() {
            return id;
        }
    }
}
