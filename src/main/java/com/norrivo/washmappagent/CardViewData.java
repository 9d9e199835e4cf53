/*
 * Public String fields and no methods: a mutable holder for one card's texts, image URLs, job id
 * and job JSON.
 */
package com.norrivo.washmappagent;

public class CardViewData {

    public String frontCircleImageURL;
    public String middleTopText;
    public String middleMiddleText;
    public String middleBottomText;
    public String endText;
    public String cardImageURL;
    public String endCircleButton;
    public String jobID;
    public String jobJSON;

}
