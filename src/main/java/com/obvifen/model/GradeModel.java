/*
 * Plain record of a score with a description and a day label.
 */
package com.obvifen.model;

public class GradeModel {
    /**
     * #体文分数
     */
    public Float grade;
    
    public String desc;

    public String today;
 

}
