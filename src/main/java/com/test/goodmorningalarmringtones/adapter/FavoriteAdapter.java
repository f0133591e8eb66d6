/*
 * Backs a list of favorite ringtone titles. Each row shows the title and a thumbnail, plus buttons
 * to unfavorite, share, and open an options dialog. The favorites list given to the constructor is
 * the same object this adapter reads and shrinks. Removing a row rewrites the "FavoriteList"
 * string set in shared preferences to match. Share and options turn a favorite's title back into
 * its catalogue index with Utility.getSoundPosition, then use that index with Utility.soundIds and
 * the ringtone_list array. checkRingtone picks either the saved copy or temp.mp3, then passes it
 * to RingtoneUtility.setRingtone or to the fragment's showContactActivity.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.test.goodmorningalarmringtones.FavoriteFragment;
import com.test.goodmorningalarmringtones.R;
import com.test.goodmorningalarmringtones.utils.RingtoneUtility;
import com.test.goodmorningalarmringtones.utils.Utility;

import java.io.File;
import java.util.HashSet;
import java.util.List;

public class FavoriteAdapter extends BaseAdapter {

    private static final String TAG = "FavoriteAdapter";
    private Context context;
    private FavoriteFragment mFragment;
    private SharedPreferences sp;
    /**
     * The caller's list instance, not a copy. getCount, getView and the unfavorite click all act
     * on it directly, so removals are visible to whoever passed it in.
     */
    private List<String> favoriteRingtoneList;

    public FavoriteAdapter(Context mContext, FavoriteFragment frag, List<String> favoriteRingtoneList) {

        context = mContext;
        mFragment = frag;
        sp = context.getSharedPreferences(Utility.SHARED_PREFS, Context.MODE_PRIVATE);
        this.favoriteRingtoneList = favoriteRingtoneList;
    }

    @Override
    public int getCount() {
        return favoriteRingtoneList.size();
    }

    @Override
    public Object getItem(int pos) {
        return favoriteRingtoneList.get(pos);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        // A recycled row is reused, but every view and click listener below is bound again on each
        // call, so an old row never keeps handlers for its previous position.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.ringtone_list_row, viewGroup, false);
        }
        TextView tvTitle = view.findViewById(R.id.tvRingtoneTitle);
        tvTitle.setText(favoriteRingtoneList.get(position));
        ImageView ivRingtone = view.findViewById(R.id.ivRingtone);
        // The thumbnail is chosen by catalogue index, not by row. For example, if row 0 holds a
        // title that getSoundPosition maps to 5, the row shows mThumbIds[5].
        ivRingtone.setImageResource(Utility.mThumbIds[Utility.getSoundPosition(context, favoriteRingtoneList.get(position))]);
        ImageView ivFavorite = view.findViewById(R.id.ivFavorite);
        // Every entry here is a favorite, so the filled icon is always set and there is no toggle
        // state.
        ivFavorite.setImageResource(R.drawable.ic_favorite_selected);
        ivFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // position was captured when the row was bound. After removal the later items
                // shift down one, and notifyDataSetChanged rebinds the rows so each listener gets
                // its new position.
                favoriteRingtoneList.remove(position);
                // The list is stored as a HashSet under the key RingtoneAdapter also uses, so any
                // order in the list is not kept in storage and duplicates collapse.
                sp.edit().putStringSet("FavoriteList", new HashSet<>(favoriteRingtoneList)).apply();
                notifyDataSetChanged();

            }
        });
        ImageView ivShare = view.findViewById(R.id.ivShare);
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Utility.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    // The file name comes from the sound id at the favorite's catalogue index, not
                    // from the title shown in the row.
                    String soundName = Utility.getSoundName(context, Utility.soundIds[Utility.getSoundPosition(context, favoriteRingtoneList.get(position))]);

                    // A copy saved earlier in the "Goodmorning Alarm Ringtones" folder is shared
                    // directly when it exists.
                    File f = new File(Environment.getExternalStorageDirectory() + File.separator + "Goodmorning Alarm Ringtones" + File.separator + soundName + ".mp3");

                    if (f.exists()) {

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("audio/*");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                        context.startActivity(Intent.createChooser(intent, "Share Ringtone"));

                    } else {

                        // With no saved copy, Utility.shareRingtone is called with the sound id
                        // before the chooser is built. The intent then points at temp.mp3 in the
                        // external storage root.
                        Utility.shareRingtone(context, Utility.soundIds[Utility.getSoundPosition(context, favoriteRingtoneList.get(position))]);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("audio/*");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "temp.mp3")));
                        context.startActivity(Intent.createChooser(intent, "Share Ringtone"));

                    }

                } else {

                    Utility.showDialog(context, "You don't have permission to share ringtone");

                }

            }
        });

        ImageView ivDownload = view.findViewById(R.id.ivDownload);
        ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog index picks the action. 0 downloads, 1 sets the ringtone flag, 2
                // clears all flags and is sent to the fragment's contact screen, 3 sets the alarm
                // flag and 4 sets the notification flag. Any other index does nothing.
                Utility.showRingtoneOptions(context, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int pos) {

                        // index of this favorite in the full ringtone list
                        int soundPosition = Utility.getSoundPosition(context, favoriteRingtoneList.get(position));
                        // This name is also the file name used for the existence check, the
                        // download and checkRingtone's lookup, so all three refer to the same
                        // file.
                        String ringtoneName = context.getResources().getStringArray(R.array.ringtone_list)[soundPosition];
                        if (pos == 0) {

                            if (Utility.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                Utility.showLog(TAG, ringtoneName);
                                // Only the file name is passed here, unlike checkRingtone, which
                                // builds the full folder path itself.
                                if (Utility.checkRingtoneExist(ringtoneName + ".mp3")) {

                                    Utility.showDialog(context, "Ringtone already exists");

                                } else {

                                    Utility.downloadRingtone(context, ringtoneName, Utility.soundIds[soundPosition]);

                                }

                            } else {

                                Utility.showDialog(context, "You don't have permissions to download ringtone");

                            }

                        } else if (pos == 1) {

                            checkRingtone(pos, soundPosition, ringtoneName, true, false, false);

                        } else if (pos == 2) {

                            checkRingtone(pos, soundPosition, ringtoneName, false, false, false);

                        } else if (pos == 3) {

                            checkRingtone(pos, soundPosition, ringtoneName, false, true, false);

                        } else if (pos == 4) {

                            checkRingtone(pos, soundPosition, ringtoneName, false, false, true);

                        }

                    }
                });

            }
        });

        return view;
    }

    /**
     * dialogPosition only matters as 2 versus anything else, and position must be a catalogue
     * index into soundIds. On M and later, without write-settings permission, it only opens the
     * system screen for this package; the user has to pick the option again after granting it.
     * Below M it goes straight to choosing the file.
     */
    private void checkRingtone(int dialogPosition, int position, String ringtoneName, boolean ringtone, boolean alarm, boolean notification) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (Settings.System.canWrite(context)) {

                File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Goodmorning Alarm Ringtones" + File.separator + ringtoneName + ".mp3");
                if (f.exists()) {

                    if (dialogPosition != 2) {

                        // The file length is cast to int before it is passed on.
                        RingtoneUtility.setRingtone(context, f.getAbsolutePath(), ringtoneName, (int) f.length(), ringtone, alarm, notification);

                    } else {

                        mFragment.showContactActivity(f, ringtoneName);

                    }

                } else {

                    // Same fallback as sharing: shareRingtone runs first, then temp.mp3 is used in
                    // place of the saved file.
                    Utility.shareRingtone(context, Utility.soundIds[position]);
                    File newFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "temp.mp3");
                    if (dialogPosition != 2) {

                        RingtoneUtility.setRingtone(context, newFile.getAbsolutePath(), ringtoneName, (int) newFile.length(), ringtone, alarm, notification);

                    } else {

                        mFragment.showContactActivity(newFile, ringtoneName);

                    }

                }

            } else {

                Utility.showLog(TAG, "You don't have permission to set ringtone");
                // The package: data URI opens the write-settings screen for this app only.
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);

            }

        } else {

            // Same file choice as the M and later branch, without the write-settings check.
            File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Goodmorning Alarm Ringtones" + File.separator + ringtoneName + ".mp3");
            if (f.exists()) {

                if (dialogPosition != 2) {

                    RingtoneUtility.setRingtone(context, f.getAbsolutePath(), ringtoneName, (int) f.length(), ringtone, alarm, notification);

                } else {

                    mFragment.showContactActivity(f, ringtoneName);

                }

            } else {

                Utility.shareRingtone(context, Utility.soundIds[position]);
                File newFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "temp.mp3");
                if (dialogPosition != 2) {

                    RingtoneUtility.setRingtone(context, newFile.getAbsolutePath(), ringtoneName, (int) newFile.length(), ringtone, alarm, notification);

                } else {

                    mFragment.showContactActivity(newFile, ringtoneName);

                }

            }

        }

    }

}
