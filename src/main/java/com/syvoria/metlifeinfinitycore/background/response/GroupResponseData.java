/*
 * Full group record: the brief id and name, plus two lists of long ids.
 */
package com.syvoria.metlifeinfinitycore.background.response;

import java.util.ArrayList;

public class GroupResponseData extends GroupBriefResponseData {
    public ArrayList<Long> Packets;
    public ArrayList<Long> Recipients;
}
