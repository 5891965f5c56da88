/*
 * Asset fields returned by add and restart responses, including image variants keyed by string and
 * a list of packet collections.
 */
package com.syvoria.metlifeinfinitycore.background.response;

import java.util.ArrayList;
import java.util.HashMap;

public class AssetResponseAddData {
	public long Id;
    public String Name;
    public String Description;
    public String Type;
    public String Uri;
    public long FileId;
    public HashMap<String, ImageVariantsClass> ImageVariants;
	public ArrayList<CollectionResponseData> Packets;
}
