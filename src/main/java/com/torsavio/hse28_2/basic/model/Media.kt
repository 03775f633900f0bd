/*
 * Holds only a nested TYPE enum with five constants; Media itself has no members.
 */
package com.torsavio.hse28_2.basic.model

public class Media {
    public enum class TYPE {
        PIC, FLOOR_PLAN, FLOOR_PLAN_FULLVIEW, YOUTUBE, MP4
    }
}
