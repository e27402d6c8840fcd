/*
 * Wraps a list of tutorial items, and the list stays null until it is assigned.
 */
package com.obvifen.model;

import java.util.List;

public class Tutorials {
    public List<TutorialsItem> tutorialsList;

    /**
     * TutorialsItem is a non-static inner class, so an item can only be created with an enclosing
     * Tutorials instance.
     */
    public class TutorialsItem {
        public long id;
        public String create_time;
        public String update_time;
        public String code;
        public String title;
        public String summary;
        public String content;
        /**
         * sort and category are primitive ints and read 0 when unset.
         */
        public int sort;
        public int category;
        public String keywords;
        public String author;
        public String releaseTime;
        public String redirectUrl;

    }
}
