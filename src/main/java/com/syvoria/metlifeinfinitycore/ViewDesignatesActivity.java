/*
 * Lists the user's designate groups and designates in one InfinityListView, and shows a
 * getting-started popup when both lists are empty. onCreate shows loading placeholders and calls
 * loadDesignatesAsync, which reads both lists from CachedData in the background, then runs
 * showGettingStartedPopupIfNotShownYet and bindDesignatesLists on the result. Open and delete
 * actions from the list adapters go to the show and delete methods. A finished delete removes the
 * item from mDesignates or mGroups by id and rebinds the lists. mDesignates and mGroups are the
 * shared state read by the adapters, the headers and the popup logic, and a return from any
 * started activity reloads both of them.
 */
package com.syvoria.metlifeinfinitycore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.adapter.DesignatesListAdapter;
import com.syvoria.metlifeinfinitycore.adapter.EListType;
import com.syvoria.metlifeinfinitycore.adapter.GroupsListAdapter;
import com.syvoria.metlifeinfinitycore.adapter.IListItemClickedListener;
import com.syvoria.metlifeinfinitycore.adapter.MergeAdapter;
import com.syvoria.metlifeinfinitycore.adapter.SingleStringAdapter;
import com.syvoria.metlifeinfinitycore.animations.PopupsAnimation;
import com.syvoria.metlifeinfinitycore.asynctask.DeleteDesignateTask;
import com.syvoria.metlifeinfinitycore.asynctask.DeleteGroupTask;
import com.syvoria.metlifeinfinitycore.background.ActivityAsyncTask;
import com.syvoria.metlifeinfinitycore.business.DesignatesLogic;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.common.Collection;
import com.syvoria.metlifeinfinitycore.common.DesignateBrief;
import com.syvoria.metlifeinfinitycore.common.Globals;
import com.syvoria.metlifeinfinitycore.common.Group;
import com.syvoria.metlifeinfinitycore.common.Settings;
import com.syvoria.metlifeinfinitycore.control.InfinityListView;
import com.syvoria.metlifeinfinitycore.control.ListViewHeader;
import com.syvoria.metlifeinfinitycore.enums.SupportedContextMenuButtons;
import com.syvoria.metlifeinfinitycore.fragment.AddMenuFragment;
import com.syvoria.metlifeinfinitycore.fragment.IAddMenuFragment;
import com.syvoria.utilities.NavigationUtil;
import org.javatuples.Pair;

import java.util.ArrayList;

public class ViewDesignatesActivity extends DesignateActivityBase implements
        IAddMenuFragment {

    /**
     * The adapters and headers are created together on the first bindDesignatesLists call and
     * reused afterwards; they stay null until the first load completes.
     */
    DesignatesListAdapter mDesignatesAdapter;
    GroupsListAdapter mGroupsAdapter;
    ListViewHeader mDesignatesHeader;
    ListViewHeader mGroupsHeader;
    /**
     * This field is non-null exactly while the popup is attached to mRootView, which is how the
     * show and hide methods tell whether it is up.
     */
    RelativeLayout mShareItPopupLayout;

    private RelativeLayout mRootView;
    private AddMenuFragment mMenuFragment;
    private InfinityListView mFShowDesignates;
    /**
     * Both lists are assigned in onPostExecute of each load and stay null until the first load
     * finishes, so the methods that read them assume a completed load.
     */
    private ArrayList<DesignateBrief> mDesignates;
    private ArrayList<Group> mGroups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infinity_list_with_menu);

        mMenuFragment = (AddMenuFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_add_menu);
        mFShowDesignates = (InfinityListView) findViewById(R.id.main_list);
        mRootView = (RelativeLayout) findViewById(R.id.activity);

        // On this screen the add menu offers only these two actions.
        ArrayList<SupportedContextMenuButtons> col = new ArrayList<SupportedContextMenuButtons>();
        col.add(SupportedContextMenuButtons.AddDesignate);
        col.add(SupportedContextMenuButtons.AddCollection);

        mMenuFragment.setContextMenu(col);
        mMenuFragment.setDesignatePressed(true);

        mFShowDesignates.hideDivider();

        // This placeholder merge adapter is replaced as a whole once data arrives, because
        // bindDesignatesLists sets a new one with expandable headers in the same section order:
        // groups, spacer, designates.
        MergeAdapter adapter = mFShowDesignates.getNewMergeAdapter();

        // loading placeholders for groups and designates until the data arrives
        adapter.addView(mFShowDesignates
                .createDefaultHeaderView(R.string.view_designates_groups_title));
        adapter.addAdapter(new SingleStringAdapter(getContext(),
                R.string.loading_list));

        adapter.addView(mFShowDesignates
                .createSpacer(R.dimen.margin_sections));

        adapter.addView(mFShowDesignates
                .createDefaultHeaderView(R.string.view_designates_title));
        adapter.addAdapter(new SingleStringAdapter(getContext(),
                R.string.loading_list));

        mFShowDesignates.setMergeAdapter(adapter, false);

        mainStart();
    }

    private void mainStart() {
        loadDesignatesAsync();
    }

    @Override
    public boolean hasSlidingMenuEnabled() {
        return true;
    }

    private void showGettingStartedPopupIfNotShownYet() {
        // The popup is shown only when none is up and both lists are empty; if one is up and
        // either list now has items, it is removed instead. Both lists are dereferenced here, so a
        // load must have finished.
        if (mShareItPopupLayout == null && mDesignates.isEmpty() && mGroups.isEmpty()) {
            // Inflating against mRootView without attaching gives the view
            // RelativeLayout.LayoutParams, which the cast below relies on.
            mShareItPopupLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
                    R.layout.fragment_popup_important_people, mRootView,
                    false);

            // align fragment in center
            ((RelativeLayout.LayoutParams) mShareItPopupLayout.getLayoutParams()).addRule(
                    RelativeLayout.CENTER_HORIZONTAL);

            // Adding at the last index makes the popup the topmost child, so it is drawn over the
            // list.
            mRootView.addView(mShareItPopupLayout,
                    mRootView.getChildCount());

            new PopupsAnimation(mShareItPopupLayout).animate();
        }
        else if (mShareItPopupLayout != null &&
                (!mDesignates.isEmpty() || !mGroups.isEmpty())) {
            hideGettingStartedPopup();
        }
    }

    /**
     * Does nothing when no popup is up. Clearing the field lets a later load create a new popup.
     */
    private void hideGettingStartedPopup() {
        if (mShareItPopupLayout != null) {
            mRootView.removeView(mShareItPopupLayout);
            mShareItPopupLayout = null;
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // Any touch or key press dismisses the popup.
        hideGettingStartedPopup();
    }

    private void loadDesignatesAsync() {
        new ActivityAsyncTask<Void, Void, Pair<ArrayList<DesignateBrief>,
                ArrayList<Group>>>(this) {

            @Override
            protected Pair<ArrayList<DesignateBrief>, ArrayList<Group>> doInBackground(Void param) throws Exception {
                // Both lists are read inside doInBackground, off the UI thread, and come back
                // together as one Pair.
                return new Pair<ArrayList<DesignateBrief>, ArrayList<Group>>(
                        CachedData.getAllDesignates(), CachedData.getAllGroups());
            }

            @Override
            protected void onPostExecute(Pair<ArrayList<DesignateBrief>, ArrayList<Group>> data) {
                // The popup check runs before binding. An exception from either step is shown as
                // an alert, and the finally block still calls super.onPostExecute and marks the
                // designates button as pressed again.
                try {
                    mDesignates = data.getValue0();
                    mGroups = data.getValue1();

                    showGettingStartedPopupIfNotShownYet();
                    bindDesignatesLists();
                }
                catch (Exception ex) {
                    ToastNotification.alertException(ViewDesignatesActivity.this, ex);
                }
                finally {
                    super.onPostExecute(data);

                    mMenuFragment.setDesignatePressed(true);
                }
            }
        }.execute();
    }

    private void bindDesignatesLists() {
        // The first call builds both adapters, the expandable headers and the merge adapter. Later
        // calls skip this block and only refresh the empty text and the data below.
        if (mDesignatesAdapter == null) {
            // display list of Designates
            mDesignatesAdapter = new DesignatesListAdapter(this, mDesignates, EListType.EDITABLE,
                    new IListItemClickedListener<DesignateBrief>() {
                        @Override
                        public void onOpen(DesignateBrief designate) {
                            // Navigate to ViewDesignate screen
                            ViewDesignatesActivity.this.show(designate);
                        }

                        @Override
                        public void onDeleted(DesignateBrief designate) {
                            ViewDesignatesActivity.this.deleteDesignate(designate);
                        }

                        @Override
                        public void onCopied(DesignateBrief designate) {
                            /* Not supported. Do nothing. */
                        }

                        @Override
                        public void onSelectionChanged(DesignateBrief item, boolean selected) {
                        }
                    });

            // A group click opens the group screen, and a delete goes through deleteGroup's
            // confirmation; copy and selection events are ignored.
            mGroupsAdapter = new GroupsListAdapter(this, mGroups, EListType.EDITABLE,
                    new IListItemClickedListener<Group>() {
                        @Override
                        public void onOpen(Group group) {
                            show(group);
                        }

                        @Override
                        public void onDeleted(Group group) {
                            deleteGroup(group);
                        }

                        @Override
                        public void onCopied(Group group) {
                            /* Not supported. Do nothing. */
                        }

                        @Override
                        public void onSelectionChanged(Group item, boolean selected) {

                        }
                    });


            // The sections are ordered as the groups header, the groups, a spacer, the designates
            // header and the designates, matching the placeholder being replaced.
            MergeAdapter adapter = mFShowDesignates.getNewMergeAdapter();

            mGroupsHeader = mFShowDesignates.createExpandableHeaderView(R.string.view_designates_groups_title,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            expandCollapseGroups();
                        }
                    });
            adapter.addView(mGroupsHeader);
            adapter.addAdapter(mGroupsAdapter);

            mDesignatesHeader = mFShowDesignates.createExpandableHeaderView(R.string.view_designates_title,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            expandCollapseDesignates();
                        }
                    });

            adapter.addView(mFShowDesignates.createSpacer(
                            R.dimen.margin_sections));
            adapter.addView(mDesignatesHeader);
            adapter.addAdapter(mDesignatesAdapter);

            mFShowDesignates.setMergeAdapter(adapter, false);
        }

        // Each reload assigns new list objects to mDesignates and mGroups, so the expandCollapse
        // calls here are what hand the current lists to the existing adapters. The empty text
        // appears when a list has zero items.
        mGroupsHeader.setEmptyTextVisibility(
                mGroups.size() == 0, R.string.no_designates_groups);
        expandCollapseGroups();

        mDesignatesHeader.setEmptyTextVisibility(
                mDesignates.size() == 0, R.string.no_designates);
        expandCollapseDesignates();
    }

    private void expandCollapseDesignates() {
        // A collapsed header gets a fresh empty list, so its rows disappear while mDesignates
        // keeps the data; an expanded header gets mDesignates itself.
        mDesignatesAdapter.changeData(mDesignatesHeader.mExpanded ? mDesignates : new ArrayList<DesignateBrief>());
    }

    private void expandCollapseGroups() {
        // Groups follow the same scheme, keyed on the groups header's mExpanded flag.
        mGroupsAdapter.changeData(mGroupsHeader.mExpanded ? mGroups : new ArrayList<Group>());
    }

    public void show(DesignateBrief designate) {
        // The result comes back to onActivityResult, which reloads whatever the request code is,
        // so this literal request code is never inspected here.
        Intent intent = ViewDesignateActivity.createOpeningIntent(this, designate.getId());
        NavigationUtil.navigateToActivityForResult(this, intent, 708);
    }

    public void show(Group group) {
        Intent intent = ViewGroupActivity.createOpeningIntent(this, group.getId());
        NavigationUtil.navigateToActivityForResult(this, intent, Globals.VIEW_DESIGNATES_GROUP_ACTIVITY);
    }

    private void deleteDesignate(final DesignateBrief designate) {
        // A background check finds whether this is the last trusted designate, so that the
        // confirmation text can differ for that case.
        new ActivityAsyncTask<Void, Void, Boolean>(this) {

            @Override
            protected Boolean doInBackground(Void param) throws Exception {
                return DesignatesLogic.isLastTrustedDesignate(designate);
            }

            @Override
            protected void onPostExecute(Boolean isLastTrustedDesignate) {
                super.onPostExecute(isLastTrustedDesignate);

                int deletionMessageResourceId = isLastTrustedDesignate ? R.string.are_you_sure_to_delete_last_trusted_designate_with_name :
                        R.string.are_you_sure_to_delete;
                // The chosen string is used as a format pattern, with the designate's full name as
                // its argument.
                String deletionMessage = String.format(
                        mResourceHandler.getString(deletionMessageResourceId), designate.getFullName());
                Settings settings = new Settings();

                // With confirmation turned off, the delete starts at once. With it on, Yes
                // deletes, and No only closes the dialog because its listener is null.
                if (settings.getConfirmDeletes()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ViewDesignatesActivity.this);

                    builder.setMessage(deletionMessage);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            delete(designate);
                        }
                    });

                    builder.setNegativeButton(R.string.no, null);
                    builder.show();
                }
                else {
                    delete(designate);
                }
            }
        }.execute();
    }

    private void delete(final DesignateBrief designate) {
        // When DeleteDesignateTask runs this callback, it logs an analytics event, drops the item
        // from mDesignates by id and rebinds the lists without reloading from CachedData.
        new DeleteDesignateTask(this, mResourceHandler, designate.getId(), new Runnable() {

            @Override
            public void run() {
                // Track the designate deletion
                getGaTracker().sendEvent("ui_action", "Designates", "Delete", 0L);

                deleteDesignateFromList(designate.getId());

                bindDesignatesLists();
            }
        }).execute();
    }

    private void deleteGroup(final Group group) {
        // Groups use the generic confirmation text with the group name, and they get no last-item
        // check like designates do.
        String deletionMessage = String.format(
                mResourceHandler.getString(R.string.are_you_sure_to_delete),
                group.getName());
        Settings settings = new Settings();

        if (settings.getConfirmDeletes()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(deletionMessage);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    delete(group);
                }
            });

            builder.setNegativeButton(R.string.no, null);
            builder.show();
        }
        else {
            delete(group);
        }
    }

    private void delete(final Group group) {
        // This follows the same callback pattern as deleting a designate: log an event, remove the
        // group from mGroups by id, then rebind.
        new DeleteGroupTask(this, group.getId(), new Runnable() {
            @Override
            public void run() {
            // Track the group deletion
            getGaTracker().sendEvent("ui_action", "Groups", "Delete", 0L);

            deleteGroupFromList(group.getId());
            bindDesignatesLists();
            }
        }).execute();
    }

    /**
     * A linear search finds the first entry with this id and removes it; an id that is not in the
     * list leaves the list unchanged.
     */
    private void deleteDesignateFromList(long designateId) {
        DesignateBrief designateFound = null;
        for (DesignateBrief designate : mDesignates) {
            if (designate.getId() == designateId) {
                designateFound = designate;
                break;
            }
        }

        if (null != designateFound) {
            mDesignates.remove(designateFound);
        }
    }

    /**
     * This is the same id search as deleteDesignateFromList, run over mGroups.
     */
    private void deleteGroupFromList(long groupId) {
        Group groupFound = null;
        for (Group group : mGroups) {
            if (group.getId() == groupId) {
                groupFound = group;
                break;
            }
        }

        if (null != groupFound) {
            mGroups.remove(groupFound);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both lists are reloaded after any started activity returns, whatever the request or
        // result code, so changes made on other screens appear here.
        loadDesignatesAsync();

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Collection getCollection() {
        // This screen is not tied to a collection, so it returns null.
        return null;
    }

    @Override
    protected int getActivityMenu() {
        return -1;
    }

    @Override
    protected boolean showBackButtonInActionBar() {
        return true;
    }

    @Override
    protected boolean showRightButtonInActionBar() {
        return true;
    }

    @Override
    protected void designateRefreshed(DesignateBrief designateBrief) {
        int staleDesignateIndex = mDesignates.indexOf(designateBrief);
        if (staleDesignateIndex >= 0) {
            mDesignates.set(staleDesignateIndex, designateBrief);
        }
        expandCollapseDesignates();
    }

    @Override
    protected ArrayList<DesignateBrief> getDesignates() {
        // This returns the live list rather than a copy, so a caller's changes affect this
        // screen's data.
        return mDesignates;
    }

}
