/*
 * Third step of the question flow: shows a description box, prefilled with the chosen type's
 * template, and submits the question. Sending requires a non-empty description. If QuestionInfo
 * lists image paths, they are first uploaded as one multipart request and the returned paths go to
 * submitQuestion; otherwise submitQuestion gets an empty string. The add-image button opens
 * QuestionImageFragment with the same QuestionInfo, and onActivityResult takes a returned
 * QuestionInfo back and puts its description into the box.
 */
package com.obmevio.android.home.questiondetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
import com.obmevio.android.home.questionimage.QuestionImageFragment;
import com.obmevio.android.widget.AlertDialogBuilder;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class QuestionDescFragment extends BaseFragment {
    private QuestionInfo questionInfo;
    private EditText descriptionEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_question_step3;
    }

    @Override
    protected void initViews(View view) {
        // This is the same key the previous step uses. questionInfo.type must be set, because the
        // next line reads it without a check.
        questionInfo = (QuestionInfo) getArguments().getSerializable("EXTRA_QUESTION_INFO");

        descriptionEdit = view.findViewById(R.id.edittext_question);

        String template = questionInfo.type.getContent();
        if (template != null && !template.isEmpty()) {
            // The text is set before the watcher below is attached, so the template alone does not
            // reach questionInfo.description; only an edit in the box copies text there.
            descriptionEdit.setText(template);
        }

        descriptionEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captures the old text. afterTextChanged then overwrites it with the new text, so
                // after each edit description holds the box's full current content.
                questionInfo.description = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                questionInfo.description = editable.toString();
            }
        });

        Button sendButton = view.findViewById(R.id.button_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or never-edited description only shows a message and sends nothing.
                if (questionInfo.description == null || questionInfo.description.isEmpty()) {
                    showMessage(getString(R.string.wgstring_request_question_with_no_desc));
                }
                else {
                    if (questionInfo.imagePaths != null && questionInfo.imagePaths.size() > 0) {
                        uploadImages();
                    }
                    else {
                        submitQuestion("");
                    }
                }
            }
        });

        Button addImageButton = view.findViewById(R.id.button_add_image);
        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("EXTRA_QUESTION_INFO", questionInfo);
                replaceFragmentWithArgs(QuestionImageFragment.class, bundle);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // data is read without a null check, so a RESULT_OK reply must carry an Intent. The
            // whole questionInfo reference is replaced with the one from the extra.
            questionInfo = (QuestionInfo) data.getSerializableExtra("EXTRA_QUESTION_INFO");
            // The view may not exist yet when a result arrives. Calling setText also fires the
            // watcher, which writes the same text back into description.
            if (descriptionEdit != null) {
                descriptionEdit.setText(questionInfo.description);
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

            // A single file is sent under the part name media and several under media[]. For
            // example, three paths yield three parts all named media[], each carrying the file's
            // own name.
            multipartBuilder.addFormDataPart(
                    questionInfo.imagePaths.size() == 1 ? "media" : "media[]",
                    uploadFile.getName(),
                    requestBody);
        }

        // Only the parts are passed on to uploadMedia.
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
                        // A missing data object falls back to an empty paths string, the same
                        // value used when there are no images.
                        submitQuestion(response.getData() == null ? "" : response.getData().getPaths());
                    }

                    @Override
                    public void onFailed(EventError error) {
                        showMessage(error.getMessage());
                    }
                });
    }

    /**
     * Sends the category id, the type id parsed from its string, the subject, the image paths and
     * the description. A non-numeric type id throws NumberFormatException before any request is
     * made. On success the method stores the returned unfreeze time in the SDK's user context,
     * shows the success dialog and asks WGSDK to clear the fragments.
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
                        WGSDK.get().getUserContext().setUnfreezeTime(response.getData().getUnfreezeTime());
                        showSuccessDialog(getString(R.string.wgstring_request_question_success));
                        WGSDK.get().clearFragmentsQuickly();
                    }

                    @Override
                    public void onFailed(EventError error) {
                        showMessage(error.getMessage());
                    }
                });
    }

    private void showSuccessDialog(String message) {
        // onHide runs before the dialog is built on getActivity().
        onHide();
        new AlertDialogBuilder(getActivity())
                .initView(R.layout.alert_dialog_vertical_btn_layout)
                .setTitle(getString(R.string.wgstring_question_success_title))
                .setMessage(message)
                .setNegativeButton(getString(R.string.wgstring_send_question), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                })
                .show();
    }
}
