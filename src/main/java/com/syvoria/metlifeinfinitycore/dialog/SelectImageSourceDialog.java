/*
 * Asks whether to capture new media or pick an existing file for an asset, with the title and
 * capture-button text set from the load mode and asset type. Either choice dismisses the dialog,
 * calls dialogPositive and starts CaptureActivity or CameraAssetActivity for a result. It passes
 * the mode, type and asset id, plus the collection id when that id is positive. The cancel button
 * and a system cancel call dialogNegative, and the context must be an Activity.
 */
package com.syvoria.metlifeinfinitycore.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvoria.metlifeinfinitycore.CameraAssetActivity;
import com.syvoria.metlifeinfinitycore.CaptureActivity;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.Globals;
import com.syvoria.metlifeinfinitycore.common.interfaces.IDialogListener;
import com.syvoria.metlifeinfinitycore.enums.AssetLoadMode;
import com.syvoria.metlifeinfinitycore.enums.AssetType;
import com.syvoria.utilities.NavigationUtil;

public class SelectImageSourceDialog extends DialogBase
{
	private long _collectionId;
	private Context mContext;
	private TextView mDialogTitle;
	private TextView mTakePhotoButton;
	private TextView mFromGalleryButton;

	private AssetLoadMode mAssetLoadMode;
	private AssetType mAssetType;
	private IDialogListener mListener;
	private long mAssetId;

	public SelectImageSourceDialog(Context context, AssetType assetType, AssetLoadMode assetLoadMode,
	                               long collectionId, IDialogListener listener)
	{
		// A convenience form that passes 0 as the asset id.
		this(context, assetType, assetLoadMode, collectionId, listener,0);
	}

	public SelectImageSourceDialog(Context context, AssetType assetType, AssetLoadMode assetLoadMode,
	                               final long collectionId, IDialogListener listener, long assetId)
	{
		super(context, R.layout.dialog_pick_picture_source);

		mContext = context;
		mAssetLoadMode = assetLoadMode;
		mAssetType = assetType;
		mListener = listener;
		_collectionId = collectionId;
		mAssetId = assetId;

		mDialogTitle = (TextView) getView().findViewById(R.id.dpp_dialog_title);
		mTakePhotoButton = (TextView) getView().findViewById(R.id.from_camera);
		mFromGalleryButton = (TextView) getView().findViewById(R.id.from_gallery);

		// Runs after the three views are looked up, since setDialogText writes into them.
		setDialogText(assetLoadMode, assetType);

		mTakePhotoButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tryDismiss();
				mListener.dialogPositive();

				Intent intent = new Intent(mContext, CaptureActivity.class);

				// Enums are sent as their toString names and the asset id as a long.
				intent.putExtra("AssetLoadMode", mAssetLoadMode.toString());
				intent.putExtra("AssetType", mAssetType.toString());
				intent.putExtra("AssetId", mAssetId);

				// Only ids above 0 are sent, so 0 or -1 leaves CollectionId out of the intent.
				if (collectionId > 0)
				{
					intent.putExtra("CollectionId", collectionId);
				}

				NavigationUtil.navigateToActivityForResult((Activity) mContext, intent, Globals.TAKE_PICTURE_ACTIVITY);
			}
		});

		mFromGalleryButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tryDismiss();
				mListener.dialogPositive();

				Intent intent = new Intent(mContext, CameraAssetActivity.class);

				intent.putExtra("AssetType", mAssetType.toString());
				intent.putExtra("AssetLoadMode", mAssetLoadMode.toString());
				intent.putExtra("AssetId", mAssetId);

				// Tests the field while the next line sends the parameter, and both hold the same
				// constructor argument.
				if (_collectionId > 0)
				{
					intent.putExtra("CollectionId", collectionId);
				}

				NavigationUtil.navigateToActivityForResult((Activity) mContext, intent, Globals.CAMERA_ASSET_ACTIVITY);
			}
		});

		ImageButton cancel = ((ImageButton) getView().findViewById(R.id.cancel));
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tryDismiss();
				mListener.dialogNegative();
			}
		});

		// A system cancel, such as the back key, lands here. The buttons dismiss rather than
		// cancel, so they do not also trigger this listener.
		getDialog().setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				mListener.dialogNegative();
			}
		});
	}

	/**
	 * The type switch runs after the mode switch and sets the title in each of its cases. For
	 * Image, Video or Audio the type's add title therefore replaces the mode's title, so
	 * AssetReload with Image ends as add_photo_title. A mode or type with no case here leaves the
	 * earlier text in place.
	 */
	private void setDialogText(AssetLoadMode assetLoadMode, AssetType assetType)
	{
		switch (assetLoadMode)
		{
			case NewAssetLoad:
			{
				mDialogTitle.setText(mContext.getResources().getString(R.string.new_photo_title));

				break;
			}

			case AssetReload:
			{
				mDialogTitle.setText(mContext.getResources().getString(R.string.replace_photo_title));

				break;
			}
		}

		switch (assetType)
		{
			case Image:
			{
				mTakePhotoButton.setText(mContext.getResources().getString(R.string.take_picture));
				mDialogTitle.setText(mContext.getResources().getString(R.string.add_photo_title));

				break;
			}

			case Video:
			{
				mTakePhotoButton.setText(mContext.getResources().getString(R.string.record_video));
				mDialogTitle.setText(mContext.getResources().getString(R.string.add_video_title));

				break;
			}

			case Audio:
			{
				mTakePhotoButton.setText(mContext.getResources().getString(R.string.record_audio));
				mDialogTitle.setText(mContext.getResources().getString(R.string.add_audio_title));

				break;
			}
		}
	}
}
