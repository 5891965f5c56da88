/*
 * Offers two ways to add an image asset: one click opens CameraAssetActivity and the other opens
 * CaptureActivity, each for a result with its own request code. Each click first calls the host's
 * updateItem and showWaiting, then fills the intent through buildIntent. The host activity must
 * implement IAddAssetFragment, because setListener casts it directly and a mismatch throws
 * ClassCastException.
 */
package com.syvoria.metlifeinfinitycore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.syvoria.metlifeinfinitycore.CameraAssetActivity;
import com.syvoria.metlifeinfinitycore.CaptureActivity;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.Globals;
import com.syvoria.metlifeinfinitycore.enums.AssetLoadMode;
import com.syvoria.metlifeinfinitycore.enums.AssetType;
import com.syvoria.utilities.NavigationUtil;

public class AddAssetFragment extends FragmentBase {

	private TextView mTVGallery;
	private TextView mTVTakePhoto;
	private IAddAssetFragment mListener;

	@Override
	protected int getFragmentLayout() {
		return R.layout.fragment_add_asset;
	}

	@Override
	protected void setListener(Activity activity) {
		mListener = (IAddAssetFragment) activity;

	}

	@Override
	protected void onViewCreated(View view) {
		mTVGallery = (TextView) view.findViewById(R.id.aaf_text_gallery);
		mTVTakePhoto = (TextView) view.findViewById(R.id.aaf_text_take_photo);
	}

	@Override
	protected void onLoad() {
		mTVGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.updateItem();
				showWaiting();
				Intent i = new Intent(getActivity(), CameraAssetActivity.class);
				buildIntent(i);
				NavigationUtil.navigateToActivityForResult(getActivity(), i, Globals.CAMERA_ASSET_ACTIVITY);
			}
		});
		mTVTakePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.updateItem();
				showWaiting();
				Intent i = new Intent(getActivity(), CaptureActivity.class);
				buildIntent(i);
				NavigationUtil.navigateToActivityForResult(getActivity(), i, Globals.TAKE_PICTURE_ACTIVITY);
			}
		});
	}

	private void buildIntent(Intent i) {
		// The load mode depends only on the host activity's class name: a name containing
		// Designate gives DesignateAssetLoad, and any other name gives NewAssetLoad.
		if (getActivity().getClass().getName().contains("Designate")) {
			i.putExtra("AssetLoadMode", AssetLoadMode.DesignateAssetLoad.toString());
		} else {

			i.putExtra("AssetLoadMode", AssetLoadMode.NewAssetLoad.toString());
		}
		// The asset type is Image whichever button was pressed.
		i.putExtra("AssetType", AssetType.Image.toString());

		// CollectionId is added only when the host returns a collection; getCollection is called
		// again to read its id.
		if (mListener.getCollection() != null)
			i.putExtra("CollectionId", mListener.getCollection().getId());
	}

}
