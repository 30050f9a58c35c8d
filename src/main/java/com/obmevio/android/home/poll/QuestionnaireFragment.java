/*
 * Shows one poll passed in the fragment arguments: its subject, its description, its first three
 * items as a list of choices and its fourth item as a separate skip button. Tapping either kind
 * opens a dialog that cannot be cancelled and shows that item's message. A choice is submitted as
 * soon as it is tapped, while the skip item is submitted only when the dialog's positive button is
 * pressed. A successful submit copies the polled ids from the server response into userContext.
 * pollId is set in initViews and read by every submit, and currentDialog keeps the last dialog so
 * that a failed choice submit can close it.
 */
package com.obmevio.android.home.poll;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmevio.android.R;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.PollData;
import com.obmevio.android.api.response.PollItem;
import com.obmevio.android.api.services.ServiceManager;
import com.obmevio.android.event.EventError;
import com.obmevio.android.home.BaseFragment;
import com.obmevio.android.utility.DialogHelper;
import com.obmevio.android.widget.view.SpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireFragment extends BaseFragment implements View.OnClickListener {
    private PollItemAdapter adapter;
    /**
     * Written by both click paths; only the failure callback of a choice submit reads it, to
     * dismiss the dialog before leaving.
     */
    private Dialog currentDialog;
    /**
     * Copied from the poll argument in initViews; every submitPoll call sends it together with the
     * chosen item's id.
     */
    private int pollId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_questionnaire;
    }

    @Override
    protected void initViews(View view) {
        // If the arguments hold no "EXTRA_POLL" entry, getSerializable returns null and the next
        // line throws.
        final PollData pollData = (PollData)getArguments().getSerializable("EXTRA_POLL");
        this.pollId = pollData.getId();
        ((TextView)view.findViewById(R.id.textview_subject)).setText(pollData.getSubject());
        ((TextView)view.findViewById(R.id.textview_desc)).setText(pollData.getDescription());
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelSize(R.dimen.choose_space)));
        this.adapter = new PollItemAdapter();
        recyclerView.setAdapter(this.adapter);
        // The first three items are the answer choices, the fourth one is the skip option.
        for (int i = 0; i < 3; i++) {
            this.adapter.addItem(pollData.getItems().get(i));
        }
        // addItem only appends to the list, so the adapter must be told afterwards that its data
        // changed.
        this.adapter.notifyDataSetChanged();
        // The item list must hold at least four entries, or get(3) here or get(i) above throws
        // IndexOutOfBoundsException.
        PollItem pollItem = pollData.getItems().get(3);
        TextView skipButton = view.findViewById(R.id.textview_skip);
        skipButton.setOnClickListener(this);
        skipButton.setText(pollItem.getTitle());
        // The tag carries the skip item, so onClick can read it back from the clicked view.
        skipButton.setTag(pollItem);
    }

    public void onClick(View v) {
        final PollItem item = (PollItem) v.getTag();
        // Because the dialog cannot be cancelled, only its buttons close it; the negative button
        // has no listener, so it just closes the dialog, nothing is submitted and the poll stays
        // on screen.
        this.currentDialog = DialogHelper.showDialog(new AlertDialog.Builder(getActivity()).setTitle(R.string.wgstring_warning).setMessage(item.getMessage()).setCancelable(false).setPositiveButton(R.string.wgstring_back_game, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The skip answer is sent only after the positive button is pressed.
                ServiceManager.getInstance().getMemberApi().submitPoll("", "", QuestionnaireFragment.this.pollId, item.getId()).enqueue(new ApiCallback() {
                    public void onSuccess(Object response) {
                        handleResponse((ApiResponse) response);
                    }

                    public void handleResponse(ApiResponse response) {
                        // Replaces the stored polled ids with the list the server returned.
                        QuestionnaireFragment.this.userContext.setPolledIds(response.getData().getPolledIds());
                    }

                    public void onFailed(EventError error) {
                    }
                });
                // Runs right after enqueue, without waiting for the response, so the screen is
                // left while the request is still running.
                QuestionnaireFragment.this.onBack();
            }
        }).setNegativeButton(R.string.wgstring_pre_step, null));
    }

    /**
     * Keeps the choices in the order they were added and uses a single row layout for all of them.
     */
    private class PollItemAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;
        private List<PollItem> items;

        public PollItemAdapter() {
            this.items = new ArrayList<>();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((PollItemHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return inflateHolder(parent, type);
        }

        public PollItemHolder inflateHolder(ViewGroup parent, int type) {
            // Created once from the first parent's context and reused for every later row.
            if (this.inflater == null) {
                this.inflater = LayoutInflater.from(parent.getContext());
            }
            // attachToRoot is false because RecyclerView adds the row to its parent itself.
            return new PollItemHolder(this.inflater.inflate(R.layout.item_choose, parent, false));
        }

        public void bindHolder(PollItemHolder holder, int position) {
            holder.bind(this.items.get(position));
        }

        public int getItemCount() {
            return this.items.size();
        }

        void addItem(PollItem item) {
            this.items.add(item);
        }
    }

    /**
     * Tapping a row submits that choice at once and shows the item's thank-you message.
     */
    private class PollItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        PollItemHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        void bind(PollItem item) {
            ((TextView)this.itemView).setText(item.getTitle());
            // Set on every bind, so a recycled view always reports the item it currently shows.
            this.itemView.setTag(item);
        }

        public void onClick(View v) {
            final PollItem item = (PollItem) v.getTag();
            // Button type 1 gets the wgstring_back_game label; any other type gets
            // wgstring_confirm.
            int buttonTextId = item.getButtonType() == 1 ? R.string.wgstring_back_game : R.string.wgstring_confirm;
            // This dialog has no negative button and cannot be cancelled, so its positive button
            // is the only way to close it.
            QuestionnaireFragment.this.currentDialog = DialogHelper.showDialog(new AlertDialog.Builder(QuestionnaireFragment.this.getActivity()).setTitle(R.string.wgstring_thanks).setMessage(item.getMessage()).setCancelable(false).setPositiveButton(buttonTextId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Type 2 opens this app's store page, built from its package name; type 3
                    // opens the item's external link; any other type only goes back.
                    switch (item.getButtonType()) {
                        case 2:
                            QuestionnaireFragment.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + QuestionnaireFragment.this.getActivity().getPackageName())));
                            break;
                        case 3:
                            QuestionnaireFragment.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(item.getExternalLink())));
                            break;
                    }
                    QuestionnaireFragment.this.onBack();
                }
            }));
            // Enqueued right after the dialog is shown, so the answer is sent whether or not the
            // user presses the button.
            ServiceManager.getInstance().getMemberApi().submitPoll("", "", QuestionnaireFragment.this.pollId, item.getId()).enqueue(new ApiCallback() {
                public void onSuccess(Object response) {
                    handleResponse((ApiResponse) response);
                }

                public void handleResponse(ApiResponse response) {
                    QuestionnaireFragment.this.userContext.setPolledIds(response.getData().getPolledIds());
                }

                public void onFailed(EventError error) {
                    // On failure the dialog is dismissed, the screen is left and the error text is
                    // shown.
                    if (QuestionnaireFragment.this.currentDialog != null) {
                        QuestionnaireFragment.this.currentDialog.dismiss();
                    }
                    QuestionnaireFragment.this.onBack();
                    QuestionnaireFragment.this.showMessage(error.getMessage());
                }
            });
        }
    }
}
