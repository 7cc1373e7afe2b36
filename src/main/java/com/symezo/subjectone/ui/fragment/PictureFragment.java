/*
 * Builds an image page whose bitmap is decoded from the app's assets, using the file named by the
 * picture_name argument. The stream is opened, decoded and closed within onCreateView, so nothing
 * stays open once the view is returned. A missing argument, a missing asset or an undecodable file
 * leaves the ImageView as the layout draws it.
 */
package com.symezo.subjectone.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.symezo.subjectone.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 大图页：显示参数 picture_name 对应的题目图片（assets 中的 one/<name>.webp）
 */
public class PictureFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picture, container, false);
        ImageView pictureView = view.findViewById(R.id.iv_picture);
        // With no arguments or no key the name is null, and isEmpty then skips loading, as it does
        // for "".
        String pictureName = getArguments() != null ? getArguments().getString("picture_name") : null;
        if (!TextUtils.isEmpty(pictureName)) {
            InputStream is = null;
            try {
                is = getResources().getAssets().open("one/" + pictureName + ".webp");
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                // decodeStream returns null for data it cannot decode, and then the view is left
                // unchanged.
                if (bitmap != null) {
                    pictureView.setImageBitmap(bitmap);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream stays null if open threw, so close runs only on an opened stream, and
                // a failure to close is only logged.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return view;
    }
}
