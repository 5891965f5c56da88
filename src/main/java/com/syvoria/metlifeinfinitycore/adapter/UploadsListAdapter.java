/*
 * Shows one row per UploadJob with a thumbnail and a status-dependent set of progress bar, cancel
 * and retry buttons, and info text. Row views are created once and recycled through a holder
 * stored in the view's tag. The job is attached as the tag of the cancel button on every bind, and
 * of the retry button in error states; no click listeners are set here. Byte counts are shown in
 * megabytes, with three decimals for small non-zero amounts.
 */
package com.syvoria.metlifeinfinitycore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.cache.loader.ImageLoader;
import com.syvoria.metlifeinfinitycore.common.UploadJob;
import com.syvoria.metlifeinfinitycore.control.FontTextView;

import java.util.ArrayList;

public class UploadsListAdapter extends ArrayAdapter<UploadJob>
{
	private static final int KILOBYTE = 1024;
	/**
	 * 1024 × 1024. This is the divisor used to turn bytes into the megabyte text.
	 */
	private static final int MEGABYTE = 1048576;
	
	private static final class ViewHolder 
	{
		public ImageView imageViewThumb;
		public FontTextView textViewInfo;
		public ProgressBar progress;
		public Button cancelButton;
		public Button retryButton;
		public LinearLayout rightFrame;
	}
	
	private LayoutInflater inflater = null;
	private ArrayList<UploadJob> mItems;
	private ImageLoader mImageLoader;
	
	public UploadsListAdapter(Context context, int resource, ArrayList<UploadJob> objects, ImageLoader imageLoader) {
		super(context, resource, objects);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItems = objects;
		mImageLoader = imageLoader;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		if (vi == null)
		{
			vi = inflater.inflate(R.layout.listitem_uploadjob, null);
			holder = new ViewHolder();
			holder.imageViewThumb = (ImageView) vi.findViewById(R.id.upl_asset_image);
			holder.textViewInfo = (FontTextView) vi.findViewById(R.id.upl_asset_info);
			holder.progress = (ProgressBar) vi.findViewById(R.id.upl_asset_progress);
			holder.rightFrame = (LinearLayout) vi.findViewById(R.id.upl_asset_rightframe);
			holder.cancelButton = (Button) vi.findViewById(R.id.upl_asset_cancel);
			holder.retryButton = (Button) vi.findViewById(R.id.upl_asset_retry);
			// A maximum of 100 lets the progress value be a whole-number percentage.
			holder.progress.setMax(100);
			vi.setTag(holder);
		}
		
		// Read from the tag in both paths, so new and recycled rows are handled the same way from
		// here on.
		holder = (ViewHolder) vi.getTag();
		
		UploadJob item = mItems.get(position);
		
		mImageLoader.displayImage(0, item.getFilePath(), holder.imageViewThumb, item.getAssetType());
		
		holder.cancelButton.setTag(item);
		
		// A status other than these four leaves the visibility and text settings from the job this
		// row showed before.
		switch(item.getStatus())
		{
			case ERROR_CONNECTION:
			case ERROR_FILE:	
				holder.progress.setVisibility(View.GONE);
				holder.retryButton.setVisibility(View.VISIBLE);
				holder.cancelButton.setVisibility(View.VISIBLE);
				holder.rightFrame.setVisibility(View.VISIBLE);
				holder.textViewInfo.setText(item.getErrorMessage());
				holder.textViewInfo.setTextColor(getContext().getResources().getColor(R.color.error_red));
				holder.retryButton.setTag(item);
				break;
	
			case UPLOADING:
				holder.progress.setVisibility(View.VISIBLE);
				holder.cancelButton.setVisibility(View.VISIBLE);
				holder.retryButton.setVisibility(View.GONE);
				holder.rightFrame.setVisibility(View.VISIBLE);
				// The ratio is computed in float before truncation. For example, 3,500,000 of
				// 10,000,000 bytes gives 0.35 × 100 = 35. With zero total and zero sent, the ratio
				// is NaN, which casts to 0.
				holder.progress.setProgress((int)(( (float) item.getBytesSent() / (float) item.getTotalBytes()) * 100.0f));
				holder.textViewInfo.setTextColor(getContext().getResources().getColor(R.color.text_color_gray));
				holder.textViewInfo.setText(prepareUploadingInfo(item));
				break;
				
			case WAITING:
				holder.progress.setVisibility(View.GONE);
				holder.cancelButton.setVisibility(View.VISIBLE);
				holder.retryButton.setVisibility(View.GONE);
				holder.rightFrame.setVisibility(View.VISIBLE);
				holder.textViewInfo.setTextColor(getContext().getResources().getColor(R.color.text_color_gray));
				holder.textViewInfo.setText(prepareWaitingInfo(item));
				break;
				
			// A finished job shows a full bar at 100 with no buttons.
			case DONE:
				holder.progress.setVisibility(View.VISIBLE);
				holder.cancelButton.setVisibility(View.GONE);
				holder.retryButton.setVisibility(View.GONE);
				holder.progress.setProgress(100);
				holder.rightFrame.setVisibility(View.VISIBLE);
				holder.textViewInfo.setTextColor(getContext().getResources().getColor(R.color.text_color_gray));
				holder.textViewInfo.setText(R.string.upload_done);
				break;
		}
		return vi;
	}	
	
	private static CharSequence prepareUploadingInfo(UploadJob item)
	{
		// Example: 512,000 of 5,242,880 bytes gives "0.5/5.0MB...".
		return getMegaBytesFromBytesString(item.getBytesSent()) + "/"
				+ getMegaBytesFromBytesString(item.getTotalBytes()) + "MB...";
	}
	
	private static String getMegaBytesFromBytesString(long bytes)
	{
		// Values above 0 and up to 102,400 bytes get three decimals, so 51,200 becomes 0.049. Zero
		// and larger values get one decimal, so 0 becomes 0.0. String.format uses the default
		// locale, so the decimal separator can be a comma.
		return ((bytes > 0) && (bytes <= (100 * 1024))) ? 
				String.format("%.3f", ( (float)bytes / (float) MEGABYTE)) :
				String.format("%.1f", ( (float)bytes / (float) MEGABYTE));
	}
	
	private CharSequence prepareWaitingInfo(UploadJob item)
	{
		// The text is the upload_waiting string, a space, and the total size in megabytes; the
		// bytes already sent are not shown.
		return getContext().getResources().getString(R.string.upload_waiting) + " "
			+ getMegaBytesFromBytesString(item.getTotalBytes()) + "MB";
	}
}
