/*
 * Lets the user replace the picture of one lock style. The choose button opens the system content
 * picker for images. onActivityResult copies the chosen content into the app's files directory,
 * saves the copy's path under getPictureKey() in AppLockPrefs, and reloads the preview from that
 * key. Subclasses supply only the key.
 */
package com.zennolix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennolix.passcode.AppLockPrefs;
import com.zennolix.passcode.KeypadPasscodeLock;
import com.bst.applock.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a photo with the system picker, copies it into the app's files and saves its path under
 * getPictureKey(), where the lock view of that style reads it.
 */
public abstract class BasePictureFragment extends BaseFragment {
    private static final int REQUEST_PICK_IMAGE = 1;
    private ImageView preview;

    protected abstract String getPictureKey();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_picture, container, false);
    }

    @Override
    public void setupViews() {
        Toolbar toolbar = findView(R.id.toolbar);
        toolbar.setTitle(getString(R.string.change_picture));
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        preview = findView(R.id.preview);
        findView(R.id.choose_picture).setOnClickListener(this);
        // When the screen opens, the preview shows whatever picture is already saved under this
        // key.
        KeypadPasscodeLock.loadPicture(preview, getPictureKey());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.choose_picture) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a different request, or a result without a URI leaves the saved
        // picture untouched.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) {
            return;
        }
        String path = copyToFiles(data.getData());
        // A failed copy returns null, so the preference is not written and the preview is not
        // reloaded.
        if (path != null) {
            AppLockPrefs.getPreferences(getContext()).edit().putString(getPictureKey(), path).apply();
            KeypadPasscodeLock.loadPicture(preview, getPictureKey());
        }
    }

    /**
     * Returns the absolute path of the copy, or null when the picture could not be read.
     */
    private String copyToFiles(Uri uri) {
        // The file is named after the picture key, so each style keeps one copy, and a new pick
        // overwrites it.
        File file = new File(getContext().getFilesDir(), getPictureKey());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContext().getContentResolver().openInputStream(uri);
            // The resolver can return null for a URI it cannot open, and that case is treated as
            // an unreadable picture.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            // Copies in 8 KB chunks until read reports the end of the stream with -1.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed on every path, including the early return and exceptions;
            // close skips nulls and ignores close errors.
            close(in);
            close(out);
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
