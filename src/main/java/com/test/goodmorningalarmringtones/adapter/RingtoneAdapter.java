/*
 * Backs the full ringtone catalogue. The row position is used directly as the index into
 * Utility.mThumbIds, Utility.soundIds and the ringtone_list array, while ringtoneList supplies the
 * title shown. The row count comes from mThumbIds.length, so ringtoneList must hold at least that
 * many entries or getView throws. Favorites are read once from the "FavoriteList" preference into
 * tempRingtoneList when the adapter is built, toggled per row, and written back whole after each
 * change. The share, download and set actions match FavoriteAdapter's, except that they use the
 * position directly with no title-to-index lookup.
 */
package com.test.goodmorningalarmringtones.adapter;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.test.goodmorningalarmringtones.R;
import com.test.goodmorningalarmringtones.RingtoneFragment;
import com.test.goodmorningalarmringtones.utils.RingtoneUtility;
import com.test.goodmorningalarmringtones.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RingtoneAdapter extends BaseAdapter {

    private static final String TAG = "RingtoneAdapter";
    private Context mContext;
    private List<String> ringtoneList;
    private SharedPreferences sp;
    /**
     * An in-memory copy of the stored favorites, and the only source for each row's icon. Changes
     * made under the same key after construction, such as removals in FavoriteAdapter, are not
     * seen until a new adapter is created.
     */
    private List<String> tempRingtoneList;
    private RingtoneFragment mFragment;

    public RingtoneAdapter(Context mContext, RingtoneFragment mFragment, List<String> list) {

        this.mContext = mContext;
        this.ringtoneList = list;
        this.mFragment = mFragment;
        sp = mContext.getSharedPreferences(Utility.SHARED_PREFS, Context.MODE_PRIVATE);
        // When the key is absent, null is returned. Both branches give tempRingtoneList its own
        // ArrayList, so later contains, add and remove calls never touch null or the set returned
        // by preferences.
        Set<String> ringtoneSet = sp.getStringSet("FavoriteList", null);
        if (ringtoneSet != null) {

            tempRingtoneList = new ArrayList<>();
            tempRingtoneList.addAll(ringtoneSet);

        } else {

            tempRingtoneList = new ArrayList<>();

        }

    }

    @Override
    public int getCount() {
        // The row count follows the thumbnail array, not ringtoneList.
        return Utility.mThumbIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the drawable resource id for the row, not its title.
        return Utility.mThumbIds[position];
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.ringtone_list_row, viewGroup, false);
        }

        TextView tvTitle = view.findViewById(R.id.tvRingtoneTitle);
        tvTitle.setText(ringtoneList.get(position));
        ImageView ivRingtone = view.findViewById(R.id.ivRingtone);
        ivRingtone.setImageResource(Utility.mThumbIds[position]);
        final ImageView ivFavorite = view.findViewById(R.id.ivFavorite);
        // The initial icon reflects whether this title was in the stored set when the adapter was
        // built.
        ivFavorite.setImageResource(tempRingtoneList.contains(ringtoneList.get(position)) ? R.drawable.ic_favorite_selected : R.drawable.ic_favorite);
        ivFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The current state is read from the icon on screen, by comparing its
                // ConstantState with a freshly loaded ic_favorite_selected, rather than by
                // checking tempRingtoneList.
                if (ivFavorite.getDrawable().getConstantState() == (ContextCompat.getDrawable(mContext, R.drawable.ic_favorite_selected).getConstantState())) {

                    // The contains guard skips the write when the list already agrees with the
                    // icon. The icon and toast still change either way.
                    if (tempRingtoneList.contains(ringtoneList.get(position))) {

                        tempRingtoneList.remove(ringtoneList.get(position));
                        // The whole list is saved as a new HashSet, replacing the stored favorites
                        // under the key FavoriteAdapter also reads.
                        sp.edit().putStringSet("FavoriteList", new HashSet<>(tempRingtoneList)).apply();

                    }
                    ivFavorite.setImageResource(R.drawable.ic_favorite);
                    Utility.showToast(mContext, "Favorite Removed");

                } else {

                    // The guard stops the same title being added twice when the icon and list
                    // disagree.
                    if (!tempRingtoneList.contains(ringtoneList.get(position))) {

                        tempRingtoneList.add(ringtoneList.get(position));
                        sp.edit().putStringSet("FavoriteList", new HashSet<>(tempRingtoneList)).apply();

                    }
                    ivFavorite.setImageResource(R.drawable.ic_favorite_selected);
                    Utility.showToast(mContext, "Favorite Added");

                }

            }
        });

        ImageView ivShare = view.findViewById(R.id.ivShare);
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Utility.hasPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    // The sound id at this row's position gives the file name to look for in the
                    // saved folder.
                    String soundName = Utility.getSoundName(mContext, Utility.soundIds[position]);

                    File f = new File(Environment.getExternalStorageDirectory() + File.separator + "Goodmorning Alarm Ringtones" + File.separator + soundName + ".mp3");

                    if (f.exists()) {

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("audio/*");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                        mContext.startActivity(Intent.createChooser(intent, "Share Ringtone"));

                    } else {

                        // With no saved copy, shareRingtone is called before the chooser is built.
                        // The chooser then shares temp.mp3 from the external storage root.
                        Utility.shareRingtone(mContext, Utility.soundIds[position]);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("audio/*");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "temp.mp3")));
                        mContext.startActivity(Intent.createChooser(intent, "Share Ringtone"));

                    }

                } else {

                    Utility.showDialog(mContext, "You don't have permission to share ringtone");

                }

            }
        });

        ImageView ivDownload = view.findViewById(R.id.ivDownload);
        ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Index meanings are as in FavoriteAdapter: 0 downloads, 1, 3 and 4 set the
                // ringtone, alarm and notification flags, and 2 goes to the fragment's contact
                // screen. Other indexes are ignored.
                Utility.showRingtoneOptions(mContext, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int pos) {

                        // The name comes from ringtone_list at the row position and is used both
                        // as the file name and the display name passed on.
                        String ringtoneName = mContext.getResources().getStringArray(R.array.ringtone_list)[position];
                        if (pos == 0) {

                            if (Utility.hasPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                Utility.showLog(TAG, ringtoneName);
                                // Only the bare file name is checked, so a saved copy blocks a
                                // second download.
                                if (Utility.checkRingtoneExist(ringtoneName + ".mp3")) {

                                    Utility.showDialog(mContext, "Ringtone already exists");

                                } else {

                                    Utility.downloadRingtone(mContext, ringtoneName, Utility.soundIds[position]);

                                }

                            } else {

                                Utility.showDialog(mContext, "You don't have permissions to download ringtone");

                            }

                        } else if (pos == 1) {

                            checkRingtone(pos, position, ringtoneName, true, false, false);

                        } else if (pos == 2) {

                            checkRingtone(pos, position, ringtoneName, false, false, false);

                        } else if (pos == 3) {

                            checkRingtone(pos, position, ringtoneName, false, true, false);

                        } else if (pos == 4) {

                            checkRingtone(pos, position, ringtoneName, false, false, true);

                        }

                    }
                });

            }
        });

        return view;
    }

    /**
     * dialogPosition is compared only against 2. position is the row index and also the soundIds
     * index. The three flags are forwarded unchanged. On M and later, without write-settings
     * permission, it logs and opens the system settings screen, then returns without setting
     * anything.
     */
    private void checkRingtone(int dialogPosition, int position, String ringtoneName, boolean ringtone, boolean alarm, boolean notification) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (Settings.System.canWrite(mContext)) {

                File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Goodmorning Alarm Ringtones" + File.separator + ringtoneName + ".mp3");
                if (f.exists()) {

                    if (dialogPosition != 2) {

                        // The saved file's length is cast to int before it is passed on.
                        RingtoneUtility.setRingtone(mContext, f.getAbsolutePath(), ringtoneName, (int) f.length(), ringtone, alarm, notification);

                    } else {

                        mFragment.showContactActivity(f, ringtoneName);

                    }

                } else {

                    // When no saved copy exists, shareRingtone runs first and temp.mp3 is used for
                    // both the set call and the contact path.
                    Utility.shareRingtone(mContext, Utility.soundIds[position]);
                    File newFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "temp.mp3");
                    if (dialogPosition != 2) {

                        RingtoneUtility.setRingtone(mContext, newFile.getAbsolutePath(), ringtoneName, (int) newFile.length(), ringtone, alarm, notification);

                    } else {

                        mFragment.showContactActivity(newFile, ringtoneName);

                    }

                }

            } else {

                Utility.showLog(TAG, "You don't have permission to set ringtone");
                // The package: data URI opens the write-settings screen for this app only.
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                mContext.startActivity(intent);

            }

        } else {

            // Below M there is no write-settings check; the saved file is preferred and temp.mp3
            // is the fallback, as above.
            File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Goodmorning Alarm Ringtones" + File.separator + ringtoneName + ".mp3");
            if (f.exists()) {

                if (dialogPosition != 2) {

                    RingtoneUtility.setRingtone(mContext, f.getAbsolutePath(), ringtoneName, (int) f.length(), ringtone, alarm, notification);

                } else {

                    mFragment.showContactActivity(f, ringtoneName);

                }

            } else {

                Utility.shareRingtone(mContext, Utility.soundIds[position]);
                File newFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "temp.mp3");
                if (dialogPosition != 2) {

                    RingtoneUtility.setRingtone(mContext, newFile.getAbsolutePath(), ringtoneName, (int) newFile.length(), ringtone, alarm, notification);

                } else {

                    mFragment.showContactActivity(newFile, ringtoneName);

                }

            }

        }

    }

}
