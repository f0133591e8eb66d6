/*
 * Shows the ringtones saved in shared preferences under "FavoriteList" in a grid, plays the one
 * tapped, and can assign a sound file as a contact's ringtone. onCreateView binds the grid, init
 * loads the list and an interstitial ad, and addListeners attaches the click handler. init runs
 * again whenever the page becomes visible while resumed, so the grid picks up favorites changed
 * elsewhere. One MediaPlayer field is shared by the click handler and the lifecycle callbacks, and
 * each of them stops and releases it before setting it to null. Assigning a contact ringtone takes
 * two calls: showContactActivity stores the file and name, and onActivityResult uses them once the
 * contact picker returns.
 */
package com.test.goodmorningalarmringtones;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.test.goodmorningalarmringtones.adapter.FavoriteAdapter;
import com.test.goodmorningalarmringtones.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FavoriteFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Request code passed to the contact picker; onActivityResult acts only on results carrying
     * it, so other results delivered to this fragment are ignored.
     */
    public static final int CONTACT_CHOOSER_ACTIVITY_CODE = 103;

    private static final String TAG = "FavoriteFragment";
    private GridView mGridView;
    private View rootView;
    /**
     * Current player, or null when none exists; every release path sets it back to null so later
     * calls never reach a released player.
     */
    private MediaPlayer mp;
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;
    /**
     * Counts grid taps toward the next interstitial; it is reset to 0 on every eighth tap.
     */
    private int adCount = 0;
    /**
     * File and title are kept here between showContactActivity and onActivityResult, because the
     * picker answers asynchronously.
     */
    private File newFile;
    private String ringtoneName;

    private FavoriteAdapter mAdapter;
    private SharedPreferences sp;
    /**
     * Names backing the adapter; onItemClick indexes this list by grid position, so it must be the
     * same list the adapter was given.
     */
    private List<String> favoriteList;

    public FavoriteFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the same layout and grid id as the full ringtone list.
        rootView = inflater.inflate(R.layout.fragment_ringtone, container, false);
        bindComponents(rootView);
        init();
        addListeners();
        return rootView;
    }

    /**
     * isFragmentOnCreated is set when the page becomes visible and cleared when it is hidden, so
     * the stop-playback branch runs once per hide.
     */
    private boolean isFragmentResumed = false;
    private boolean isFragmentVisible = false;
    private boolean isFragmentOnCreated = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visible while resumed reloads the favorites. Visible before resume only sets flags,
        // since the grid may not be bound yet. Hidden after being visible stops playback.
        if (isVisibleToUser && isResumed()) {
            // Reload the list when the page becomes visible while already resumed
            init();
            isFragmentResumed = true;
            isFragmentVisible = false;
            isFragmentOnCreated = true;
        } else if (isVisibleToUser) {
            // only at fragment onCreated
            isFragmentResumed = false;
            isFragmentVisible = true;
            isFragmentOnCreated = true;
        } else if (!isVisibleToUser && isFragmentOnCreated) {
            // only when you go out of fragment screen
            isFragmentVisible = false;
            isFragmentOnCreated = false;
            // The player is released here only if it is still playing; a finished player stays
            // until the next tap, onPause or onDetach releases it.
            if (mp != null && mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = null;
            }
        }
    }

    private void addListeners() {
        mGridView.setOnItemClickListener(this);
    }

    /**
     * Each call builds a new list, adapter and interstitial, so repeated calls replace entries
     * rather than adding to them.
     */
    private void init() {
        favoriteList = new ArrayList<>();
        sp = getActivity().getSharedPreferences(Utility.SHARED_PREFS, Context.MODE_PRIVATE);
        // With no saved favorites the set is null and the list stays empty, which gives an empty
        // grid.
        Set<String> ringtoneSet = sp.getStringSet("FavoriteList", null);
        // A Set has no defined order, so grid order can differ between loads; positions are only
        // valid against the current adapter.
        if (ringtoneSet != null) favoriteList.addAll(ringtoneSet);
        mAdapter = new FavoriteAdapter(getActivity(), this, favoriteList);
        mGridView.setAdapter(mAdapter);
        adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.interstitial_unit_id));
        interstitialAd.loadAd(adRequest);
        // Reloading after a failure and after closing keeps an ad loading or loaded for the next
        // eighth tap.
        interstitialAd.setAdListener(new AdListener() {
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                interstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Utility.showLog(TAG, "onLoaded");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                interstitialAd.loadAd(adRequest);
            }
        });
    }

    private void bindComponents(View v) {
        mGridView = v.findViewById(R.id.gvRingtoneList);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Example: taps 1 to 7 only count. Tap 8 shows the ad if one has loaded and skips it
        // otherwise. Either way the count restarts at 0, so the next chance is tap 16.
        adCount++;
        if (adCount == 8) {
            if (interstitialAd.isLoaded()) interstitialAd.show();
            adCount = 0;
        }
        // The previous player, playing or finished, is released before the new one is made.
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
        // Favorites are stored by name; Utility.getSoundPosition turns the tapped name into an
        // index into Utility.soundIds.
        mp = MediaPlayer.create(getActivity(), Utility.soundIds[Utility.getSoundPosition(getActivity(), favoriteList.get(i))]);
        mp.start();
    }

    @Override
    public void onDetach() {
        // Releasing the player here stops the sound once the fragment leaves its activity.
        super.onDetach();
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
    }

    @Override
    public void onPause() {
        // Stops playback whenever the fragment pauses; the next tap creates a fresh player.
        super.onPause();
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
    }

    /**
     * The file and name are stored even when WRITE_CONTACTS is missing. In that case no picker
     * starts and only a dialog is shown.
     */
    public void showContactActivity(File f, String rName) {
        this.newFile = f;
        this.ringtoneName = rName;
        if (Utility.hasPermission(getActivity(), Manifest.permission.WRITE_CONTACTS)) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            startActivityForResult(intent, CONTACT_CHOOSER_ACTIVITY_CODE);
        } else {
            Utility.showDialog(getActivity(), "You don't have contact permission to set ringtone");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a result other than OK; it does nothing and shows no dialog.
        if (requestCode == CONTACT_CHOOSER_ACTIVITY_CODE && resultCode == Activity.RESULT_OK) {
            Cursor cursor = null;
            try {

                // getData() method will have the Content Uri of the selected contact

                Uri uri = data.getData();
                // The last segment of the picked contact's URI is its id; it is written later as
                // RAW_CONTACT_ID.
                String lastPathSegment = uri.getLastPathSegment();
                //Query the content uri
                String[] PROJECTION = new String[]{
                        ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER,
                };

                // A failure in the steps below, such as a null cursor, an empty result or a
                // missing column, falls to the catch and shows the failure dialog.
                cursor = getActivity().getContentResolver().query(uri, PROJECTION, null, null, null);
                cursor.moveToFirst();


                // column index of the contact ID
                String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                // column index of the contact name
                String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

                Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);
                ContentValues cv = new ContentValues();
                Uri base = MediaStore.Audio.Media.getContentUriForPath(newFile.getAbsolutePath());
                // Any media row already recorded for this path is deleted first, so assigning the
                // same file again does not leave a second entry.
                getActivity().getContentResolver().delete(base, MediaStore.MediaColumns.DATA + "=?", new String[]{newFile.getAbsolutePath()});

                cv.put(MediaStore.MediaColumns.DATA, newFile.getAbsolutePath());
                cv.put(MediaStore.MediaColumns.TITLE, ringtoneName);
                // The timestamp is stored in seconds, so milliseconds are divided by 1000: 5,000
                // ms becomes 5.
                cv.put(MediaStore.MediaColumns.DATE_ADDED, (int) (System.currentTimeMillis() / 1000));
                cv.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);

                // insert returns null when no row is created; that case shows the failure dialog
                // and leaves the contact unchanged.
                final Uri uriSong = getActivity().getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(newFile.getAbsolutePath()), cv);

                if (uriSong != null) {

                    cv.put(ContactsContract.Data.RAW_CONTACT_ID, lastPathSegment);
                    // The contact's custom ringtone is set to the URI of the new media row, not to
                    // the file path.
                    cv.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uriSong.toString());
                    getActivity().getContentResolver().update(contactUri, cv, null, null);
                    Utility.showDialog(getActivity(), "Ringtone set for contact : " + name);
                } else {
                    Utility.showDialog(getActivity(), "Failed to set ringtone for contact");
                }
            } catch (Exception e) {
                Utility.showLog(TAG, e.getLocalizedMessage());
                Utility.showDialog(getActivity(), "Failed to set ringtone for contact");
            } finally {
                // Closing in finally frees the cursor both on success and after any caught
                // exception.
                if (cursor != null) cursor.close();
            }
        }
    }
}
