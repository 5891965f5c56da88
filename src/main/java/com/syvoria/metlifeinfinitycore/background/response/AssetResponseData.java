/*
 * Full asset fields as received: the add payload's fields plus status and update time, with image
 * variants and packet collections.
 */
package com.syvoria.metlifeinfinitycore.background.response;

import java.util.ArrayList;
import java.util.HashMap;

public class AssetResponseData {
    public long Id;
    public String Name;
    public String Description;
    public String Status;
    public String Type;
    public long FileId;
    public String UpdatedOn;
    public String Uri;
    public HashMap<String, ImageVariantsClass> ImageVariants;
	public ArrayList<CollectionResponseData> Packets;
}
