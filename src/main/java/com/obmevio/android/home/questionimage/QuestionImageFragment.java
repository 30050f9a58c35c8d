/*
 * Fourth step of the question flow: a grid of up to five image slots drawn from
 * QuestionInfo.imagePaths. The user adds an image through ImageSelector or deletes one after a
 * confirmation, and can submit the question from here. After each add or delete, refreshImages
 * redraws every slot from imagePaths and marks which slots are filled; onClick uses that flag to
 * choose between adding and deleting. The header and edit-text buttons hand the updated
 * QuestionInfo to the target fragment with RESULT_OK and go back. Submitting uploads the images
 * first and then creates the question, with onShow matched by onHide in each callback path.
 */
package com.obmevio.android.home.questionimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.BaseResponse;
import com.obmevio.android.api.response.UploadResponseData;
import com.obmevio.android.api.services.ServiceManager;
import com.obmevio.android.event.EventError;
import com.obmevio.android.home.BaseFragment;
import com.obmevio.android.home.model.QuestionInfo;
import com.obmevio.android.utility.ImageFileUtils;
import com.obmevio.android.utility.RoundCornerTransform;
import com.obmevio.android.utility.imageselector.ImageSelector;
import com.obmevio.android.utility.imageselector.loader.ImageLoader;
import com.obmevio.android.utility.imageselector.config.SelectorConfig;
import com.obmevio.android.utility.imageselector.utils.DisplayUtils;
import com.obmevio.android.widget.AlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class QuestionImageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Records, for one ImageView, its slot index in the frame and whether it currently shows an
     * image. The index is what confirmDelete removes from imagePaths.
     */
    static class ImageSlot {
        public ImageSlot(boolean filled, int index) {
            this.index = index;
            this.filled = filled;
        }

        public boolean isFilled() {
            return filled;
        }

        public void setFilled(boolean filled) {
            this.filled = filled;
        }

        public int getIndex() {
            return index;
        }

        private int index;
        private boolean filled;
    }

    /**
     * imageViews is ordered by slot, and imageSlots maps each view back to its ImageSlot. This
     * lets click handling, which only receives the View, find the slot.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    private HashMap<ImageView, ImageSlot> imageSlots = new HashMap<>();

    private QuestionInfo questionInfo;
    /**
     * Pixel sizes computed in initViews from dp values; they are 0 until then.
     */
    private int imagePadding = 0;
    private int imageSpacing = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_question_step4;
    }


    @Override
    protected void initViews(View view) {
        questionInfo = (QuestionInfo) getArguments().getSerializable("EXTRA_QUESTION_INFO");
        // Without a QuestionInfo nothing can be shown, so the fragment goes back at once and skips
        // all view setup.
        if (questionInfo == null) {
            onBack();
            return;
        }

        hideKeyboard(getActivity());

        View headerButton = view.findViewById(R.id.button_header);
        if (headerButton != null) {
            headerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the current QuestionInfo, with its images, back to the target before
                    // leaving.
                    returnResult(Activity.RESULT_OK);
                    onBack();
                }
            });
        }

        if (questionInfo.imagePaths == null) {
            // Ensures a list exists for refreshImages, onClick and onActivityResult, which use it
            // without a null check.
            questionInfo.imagePaths = new ArrayList<>();
        }

        // Cleared so a repeated initViews starts from an empty list before the slots are collected
        // again.
        imageViews.clear();
        imagePadding = DisplayUtils.dpToPx(view.getContext(), 13.6f);
        imageSpacing = DisplayUtils.dpToPx(view.getContext(), 4.0f);

        RelativeLayout contentFrame = view.findViewById(R.id.question_image_content_frame);

        // Takes the first five children of the frame as slots and skips missing ones. Five matches
        // the 5 - size limit used when opening the selector.
        for (int i = 0; i < 5; ++i) {
            if (contentFrame.getChildAt(i) != null) {
                ImageView imageView = contentFrame.getChildAt(i).findViewById(R.id.question_image);
                imageViews.add(imageView);
                imageSlots.put(imageView, new ImageSlot(false, i));
                imageViews.get(i).setOnClickListener(this);
            }
        }

        refreshImages();

        Button sendButton = view.findViewById(R.id.button_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (questionInfo.description == null || questionInfo.description.isEmpty()) {
                    showMessage(getString(R.string.wgstring_request_question_with_no_desc));
                }
                else {
                    // onShow runs before any request; each failure or success callback below calls
                    // onHide.
                    onShow();
                    if (questionInfo.imagePaths != null && questionInfo.imagePaths.size() > 0) {
                        uploadImages();
                    }
                    else {
                        submitQuestion("");
                    }
                }
            }
        });

        Button editTextButton = view.findViewById(R.id.button_edit_text);
        editTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same hand-back as the header button.
                returnResult(Activity.RESULT_OK);
                onBack();
            }
        });
    }

    /**
     * Slots with an index below imagePaths.size() show that image cropped, without padding, and
     * are marked filled. The rest show the add icon inside imagePadding and are marked empty. For
     * example, with two paths and five slots, slots 0 and 1 are filled and slots 2 to 4 show the
     * add icon.
     */
    private void refreshImages() {
        for (int i = 0; i < imageViews.size(); ++i) {
            if (i < questionInfo.imagePaths.size()) {
                imageViews.get(i).setPadding(0, 0, 0, 0);
                Glide.with(this)
                        .asBitmap()
                        .load(questionInfo.imagePaths.get(i))
                        .centerCrop()
                        .placeholder(R.drawable.ic_add)
                        .into(new BitmapImageViewTarget(imageViews.get(i)) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                super.setResource(resource);
                                // Glide 4 also sets null (the placeholder) when the load starts.
                                if (resource == null) {
                                    return;
                                }
                                // Replaces the bitmap just set by super with a rounded copy,
                                // passing imageSpacing as the transform's first argument.
                                RoundCornerTransform roundCornerTransform = new RoundCornerTransform(imageSpacing, RoundCornerTransform.CornerType.ALL);
                                view.setImageBitmap(roundCornerTransform.transform(resource));
                            }
                        });
                // The slot is marked filled as soon as the load starts, not when it finishes, so
                // clicking it straight away already offers deletion.
                imageSlots.get(imageViews.get(i)).setFilled(true);
            } else {
                imageViews.get(i).setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
                Glide.with(this)
                        .load(R.drawable.ic_add)
                        .centerCrop()
                        .placeholder(R.drawable.ic_add)
                        .into(imageViews.get(i));
                imageSlots.get(imageViews.get(i)).setFilled(false);
            }
        }
    }

    private void uploadImages() {

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        for (String filePath : questionInfo.imagePaths) {
            File uploadFile = new File(filePath);
            RequestBody requestBody = RequestBody.create(
                    MediaType.parse("multipart/form-data"),
                    uploadFile);

            multipartBuilder.addFormDataPart(
                    questionInfo.imagePaths.size() == 1 ? "media" : "media[]",
                    uploadFile.getName(),
                    requestBody);
        }

        List<MultipartBody.Part> params = multipartBuilder.build().parts();

        ServiceManager.getInstance()
                .getMemberApi()
                .uploadMedia(
                        "",
                        "cs",
                        "image",
                        "media",
                        params
                )
                .enqueue(new ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleUploadResponse((BaseResponse<UploadResponseData>) result);
                    }

                    public void handleUploadResponse(BaseResponse<UploadResponseData> response) {
                        Log.e("----", response.toString());
                        // Uses the paths returned by the upload, or an empty string when the
                        // response has no data.
                        submitQuestion(response.getData() == null ? "" : response.getData().getPaths());
                    }

                    @Override
                    public void onFailed(EventError error) {
                        showMessage(error.getMessage());
                        // Upload failure ends the flow here. On success, onHide is left to
                        // submitQuestion's callbacks.
                        onHide();
                    }
                });
    }

    /**
     * Sends the same request as the description step, but success shows a message instead of a
     * dialog. Both outcomes call onHide to match the onShow in the send handler.
     */
    private void submitQuestion(String paths) {
        ServiceManager.getInstance()
                .getMemberApi()
                .createService(
                        "",
                        "",
                        questionInfo.categoryId,
                        Integer.parseInt(questionInfo.type.getId()),
                        questionInfo.subject,
                        paths,
                        questionInfo.description
                )
                .enqueue(new ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleResponse((ApiResponse) result);
                    }

                    @SuppressWarnings("ConstantConditions")
                    public void handleResponse(ApiResponse response) {
                        // Stores the returned unfreeze time in the SDK's user context before the
                        // fragments are cleared; a response without data throws here.
                        WGSDK.get().getUserContext().setUnfreezeTime(response.getData().getUnfreezeTime());
                        onHide();
                        showMessage(getString(R.string.wgstring_request_question_success));
                        WGSDK.get().clearFragmentsQuickly();
                    }

                    @Override
                    public void onFailed(EventError error) {
                        onHide();
                        showMessage(error.getMessage());
                    }
                });
    }


    @Override
    public void onClick(View view) {
        // A filled slot opens the delete confirmation for that slot's index; an empty one opens
        // the picker.
        if (imageSlots.get(view).isFilled()) {
            confirmDelete(view.getContext(), imageSlots.get(view).getIndex());
        } else {
            ImageSelector.getInstance()
                    .setImageLoader(new ImageLoader() {
                        @Override
                        public void load(Context context, String path, ImageView imageView) {
                            Glide.with(context)
                                    .load(path)
                                    .into(imageView);
                        }
                    });

            SelectorConfig config = new SelectorConfig.Builder()
                    .setShowCamera(true)
                    .setMultiSelect(false)
                    .setToolbarColor(Color.parseColor("#3F51B5"))
                    .setShowGif(false)
                    .setMaxCount(5 - questionInfo.imagePaths.size())
                    .setConfirmText(getString(R.string.wgstring_confirm))
                    .setTitle(getString(R.string.image))
                    .setAllImagesText(getString(R.string.all_images))
                    .build();

            // Request code 0 is the one onActivityResult checks for.
            ImageSelector.getInstance().open(this, config, 0);
        }
    }

    private void confirmDelete(android.content.Context context, final int index) {
        new AlertDialogBuilder(context)
                .initDefaultView()
                .setMessage(getString(R.string.wgstring_del_image_alert))
                .setPositiveButton(getString(R.string.wgstring_confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // remove(int) drops the path at that position, and refreshImages then
                        // shifts later images down one slot. Deleting index 1 from [a, b, c]
                        // leaves [a, c], and slot 2 goes back to the add icon.
                        questionInfo.imagePaths.remove(index);
                        refreshImages();
                    }
                }).setNegativeButton(getString(R.string.wgstring_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && intent != null) {
            // The picker returns the chosen paths under the key result. Each path is appended, in
            // order, after the existing ones.
            ArrayList<String> files = intent.getStringArrayListExtra("result");
            File file;

            for (String fpath : files) {
                file = new File(fpath);
                // images over 5 MB are compressed before being added
                if (ImageFileUtils.getFileSize(file) > 5 * 1024 * 1024) {
                    // The compressed image's path is stored in place of the original.
                    fpath = ImageFileUtils.compressImage(getActivity(), fpath);
                    questionInfo.imagePaths.add(fpath);
                } else {
                    questionInfo.imagePaths.add(fpath);
                }
            }
            refreshImages();
        }
    }

    private void returnResult(int resultCode) {
        // Does nothing without a target fragment. Otherwise it calls the target's onActivityResult
        // directly with the stored request code and the QuestionInfo as an extra.
        if (getTargetFragment() != null) {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_QUESTION_INFO", questionInfo);
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
        }
    }

    private static void hideKeyboard(Activity activity) {
        // Hides the soft keyboard using the decor view's window token.
        View view = activity.getWindow().getDecorView();
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
