/*
 * Shows the template collections as a list under a header that displays how many there are. Each
 * onStart runs a background task that reads the templates from CachedData, stores them in
 * templateCollections, updates the header count and then builds or refreshes the list adapter.
 * Tapping an item opens that template through ViewCollectionActivity and waits for a result.
 * Copying runs a second background task that copies the template by id and then opens the new
 * collection.
 */
package com.syvoria.metlifeinfinitycore;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.adapter.AutosizedListAdapter;
import com.syvoria.metlifeinfinitycore.adapter.IListItemClickedListener;
import com.syvoria.metlifeinfinitycore.adapter.MergeAdapter;
import com.syvoria.metlifeinfinitycore.adapter.TemplateCollectionsListAdapter;
import com.syvoria.metlifeinfinitycore.background.ActivityAsyncTask;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.common.Collection;
import com.syvoria.metlifeinfinitycore.common.CollectionBrief;
import com.syvoria.metlifeinfinitycore.common.Globals;
import com.syvoria.metlifeinfinitycore.control.InfinityListView;
import com.syvoria.metlifeinfinitycore.fragment.AddMenuFragment;
import com.syvoria.metlifeinfinitycore.fragment.IAddAssetFragment;
import com.syvoria.metlifeinfinitycore.fragment.IAddMenuFragment;
import com.syvoria.utilities.NavigationUtil;

import java.util.ArrayList;

public class ViewTemplateCollectionGalleryActivity extends ActionBarActivityBase implements IAddMenuFragment, IAddAssetFragment {

    InfinityListView collectionsInfinityListView;
    LinearLayout mHeaderView;
    TextView mTemplateHeaderTitle;

    /**
     * The list from the latest successful load; it is written only in the load task's
     * onPostExecute and is handed to the adapter from there.
     */
    private ArrayList<CollectionBrief> templateCollections;
    /**
     * Stays null until the first non-null load; refreshCollections uses that null to decide
     * between building the adapter and swapping its data.
     */
    private AutosizedListAdapter<CollectionBrief> templateCollectionsListAdapter;
    AddMenuFragment menuFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_template_gallery);
        getLayoutInflater();
        // The header is inflated with no parent, so it is not attached here; it joins the list
        // through addHeaderView below.
        mHeaderView = (LinearLayout) LayoutInflater.from(ViewTemplateCollectionGalleryActivity.this).inflate(R.layout.template_header, null);
        mTemplateHeaderTitle = (TextView) mHeaderView.findViewById(R.id.template_header_title);
        collectionsInfinityListView = (InfinityListView) findViewById(R.id.main_list);
        // The header shows a count of 0 until the first load finishes and refreshCollectionViews
        // writes the real size.
        mTemplateHeaderTitle.setText(String.format(getString(R.string.template_gallery_collection), 0));
        hideKeyboardOnThisActivity();
        // The header is added here, once, before refreshCollections attaches the merge adapter, so
        // reloads never add it again.
        collectionsInfinityListView.addHeaderView(mHeaderView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart rather than onCreate reloads the list every time the activity comes
        // back to the front, for example after returning from an opened or copied collection.
        loadCollectionsAsync();
    }

    @Override
    protected int getActivityMenu() {
        return -1;
    }

    @Override
    protected boolean showBackButtonInActionBar() {
        return false;
    }

    @Override
    protected boolean showRightButtonInActionBar() {
        return true;
    }

    @Override
    public boolean hasSlidingMenuEnabled() {
        return true;
    }

    private void loadCollectionsAsync() {
        new ActivityAsyncTask<Void, Void, ArrayList<CollectionBrief>>(this) {

            @Override
            protected ArrayList<CollectionBrief> doInBackground(Void aVoid) throws Exception {
                return CachedData.getTemplateCollections();
            }

            @Override
            protected void onPostExecute(ArrayList<CollectionBrief> collections) {
                // A null result skips every view update, so the header and list keep their
                // previous contents, but the base onPostExecute still runs.
                if (collections == null) {
                    finalizePostExecute(collections);
                    return;
                }
                // The header is updated before the adapter so both use the same new list; an
                // exception from either is shown as a toast instead of escaping the callback.
                try {
                    templateCollections = collections;
                    refreshCollectionViews();
                    refreshCollections();
                } catch (Exception ex) {
                    ToastNotification.alertException(ViewTemplateCollectionGalleryActivity.this, ex);
                } finally {
                    finalizePostExecute(collections);
                }
            }

            // Lets the null branch and the finally block both reach ActivityAsyncTask's own
            // onPostExecute from inside this anonymous override.
            private void finalizePostExecute(ArrayList<CollectionBrief> collections) {
                super.onPostExecute(collections);
            }

        }.execute();
    }

    private void refreshCollections() {
        // The adapter is built only on the first successful load; later loads hand it the new
        // list.
        if (templateCollectionsListAdapter == null) {
            MergeAdapter mergeAdapter = collectionsInfinityListView.getNewMergeAdapter();
            // Only open and copy do anything; delete and selection events from the adapter are
            // ignored in this gallery.
            IListItemClickedListener<CollectionBrief> showOrCopyCollectionListener = new IListItemClickedListener<CollectionBrief>() {
                @Override
                public void onOpen(CollectionBrief collection) {
                    show(collection);
                }

                @Override
                public void onDeleted(CollectionBrief collection) {
                    //No-OP
                }

                @Override
                public void onCopied(CollectionBrief collection) {
                    copyCollection(collection);
                }

                @Override
                public void onSelectionChanged(CollectionBrief item, boolean isSelected) {
                    //No-OP
                }
            };

            templateCollectionsListAdapter = new TemplateCollectionsListAdapter(this, templateCollections, showOrCopyCollectionListener);
            mergeAdapter.addAdapter(templateCollectionsListAdapter);
            collectionsInfinityListView.setMergeAdapter(mergeAdapter, false);
            collectionsInfinityListView.hideDivider();
        } else {
            templateCollectionsListAdapter.changeData(templateCollections);
        }
    }

    public void show(CollectionBrief collection) {
        // Started for a result with the request code Globals.VIEW_COLLECTION_ACTIVITY, so this
        // activity is told when the viewer closes.
        Intent intent = ViewCollectionActivity.createOpeningIntent(this, collection, true, true);
        NavigationUtil.navigateToActivityForResult(this, intent, Globals.VIEW_COLLECTION_ACTIVITY);
    }

    public void copyCollection(final CollectionBrief collection) {
        new ActivityAsyncTask<Void, Void, Collection>(this) {

            @Override
            protected Collection doInBackground(Void aVoid) throws Exception {
                // The analytics event is sent only after the copy call returns, so a copy that
                // throws records no "Copy" event.
                Collection response = CachedData.copyTemplateCollection(collection.getId());
                getGaTracker().sendEvent(
                        "ui_action",
                        "Collections",
                        "Copy",
                        (long) 0);
                return response;
            }

            @Override
            protected void onPostExecute(Collection response) {
                // Runs the base handling first, then confirms the copy and opens the new
                // collection by the id the copy returned, using a plain startActivity rather than
                // one that waits for a result.
                super.onPostExecute(response);
                ToastNotification.showNotification(R.string.copy_collection_success);
                Intent intent = ViewCollectionActivity.createOpeningIntent(ViewTemplateCollectionGalleryActivity.this, response.getId(), false);
                startActivity(intent);
            }

        }.execute();
    }

    private void refreshCollectionViews() {
        // The size is put into the header format string; for example, a list of 12 templates
        // formats the string with 12.
        mTemplateHeaderTitle.setText(String.format(getString(R.string.template_gallery_collection), templateCollections.size()));
    }

    private void hideKeyboardOnThisActivity() {
        // Keeps the soft keyboard hidden whenever this window gets focus, since the gallery has no
        // text input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void updateItem() {
        //nop
    }

    @Override
    public Collection getCollection() {
        return null;
    }
}
