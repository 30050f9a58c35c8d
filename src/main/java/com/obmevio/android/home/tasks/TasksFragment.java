/*
 * Fills a task screen for the current game with two requests that initViews starts independently
 * of each other. One request fetches completion status and writes a summary line of finished and
 * total tasks. The other fetches the task list, wraps each TaskItem in a TaskRow for TaskAdapter,
 * and shows either the list or an empty-state text. Only after the list has loaded does the
 * show-tasks text get a listener; that listener asks for confirmation, then opens the task web
 * page the response supplies. Each request writes its own views, so the two may complete in either
 * order.
 */
package com.obmevio.android.home.tasks;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.BaseResponse;
import com.obmevio.android.api.response.TaskItem;
import com.obmevio.android.api.response.TaskStatusItem;
import com.obmevio.android.api.response.TasksResponse;
import com.obmevio.android.api.response.TasksResponseData;
import com.obmevio.android.api.services.ServiceManager;
import com.obmevio.android.event.EventError;
import com.obmevio.android.home.BaseFragment;
import com.obmevio.android.home.tasks.adapter.TaskAdapter;
import com.obmevio.android.home.tasks.adapter.TaskRow;
import com.obmevio.android.widget.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class TasksFragment extends BaseFragment{

    private View contentView;
    /**
     * The task list from the last successful load.
     */
    private List<TaskItem> tasks;
    /**
     * The status list from the last successful status response.
     */
    private List<TaskStatusItem> statusItems;
    private RecyclerView recyclerView;
    private TaskAdapter taskAdapter;
    private TextView emptyView;
    private TextView notDoneText;
    private TextView showTasksText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_tasks;
    }

    @Override
    protected void initViews(View view) {
        contentView = view.findViewById(R.id.content);
        notDoneText = view.findViewById(R.id.tv_not_done_tasks);
        showTasksText = view.findViewById(R.id.tv_show_tasks);
        emptyView = view.findViewById(R.id.tv_no_tasks);
        recyclerView = view.findViewById(R.id.rv_tasks);
        // Both requests run at once; neither one waits for the other.
        loadTaskStatus();
        loadTasks();
    }

    private void loadTaskStatus() {
        ServiceManager.getInstance().getTaskApi().checkTaskStatus("")
                .enqueue(new ApiCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        // The response object is cast unchecked to the expected generic type.
                        handleResponse((BaseResponse<TasksResponseData>) response);
                    }

                    // The summary counts completed tasks against the total, e.g. 2 of 5 completed
                    // gives the arguments 2 and 5; an unsuccessful response shows 0 of 0. An answer
                    // after the screen was left is dropped.
                    public void handleResponse(BaseResponse<TasksResponseData> response) {
                        if (!isAdded()) return;
                        if (response.isSuccess()) {
                            // Kept so that the list size can serve as the total in the summary
                            // text.
                            statusItems = response.getData().getTasks();
                            int numFinished = 0;
                            for (TaskStatusItem task : response.getData().getTasks()) {
                                if (task.getCompleted()) {
                                    numFinished++;
                                }
                            }
                            notDoneText.setText(
                                    getString(R.string.wgstring_not_done_tasks, numFinished, statusItems.size()));
                        } else {
                            notDoneText.setText(
                                    getString(R.string.wgstring_not_done_tasks, 0, 0));
                        }
                    }

                    @Override
                    public void onFailed(EventError error) {
                        // On failure only the error is shown; the summary text keeps whatever the
                        // layout gave it.
                        showMessage(error.getMessage());
                    }
                });
    }

    private void loadTasks() {
        ServiceManager.getInstance()
                .getSdkApi()
                .getGameTasks(WGSDK.get().getGameCode())
                .enqueue(new ApiCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        handleTasks((TasksResponse) response);
                    }

                    public void handleTasks(final TasksResponse response) {
                        // Attached only after the list loads successfully, so before that, or
                        // after a failure, this code sets no click handler on the text.
                        showTasksText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Asks for confirmation before the user is sent out of the app to
                                // the web page.
                                new AlertDialogBuilder(getActivity()).initDefaultView()
                                        .setTitle(getString(R.string.wgstring_open_web_title))
                                        .setMessage(getString(R.string.wgstring_open_web_to, getString(R.string.wgstring_task_web)))
                                        .setPositiveButton(getString(R.string.wgstring_confirm), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // A null or empty URL makes the confirm button do
                                                // nothing, because TextUtils.isEmpty returns true
                                                // for both.
                                                if (!TextUtils.isEmpty(response.getGame_task_url())) {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.getGame_task_url())));
                                                }
                                            }
                                        }).setNegativeButton(getString(R.string.wgstring_cancel), new View.OnClickListener() {
                                    // Cancel does no work of its own.
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
                            }
                        });
                        // Rows are built in the same order as the response list, so each adapter
                        // position matches its index in tasks.
                        tasks = response.getTasks();
                        final List<TaskRow> items = new ArrayList<>();
                        for (TaskItem item : response.getTasks()){
                            items.add(new TaskRow(item));
                        }
                        // A new adapter is made on each load, so no row starts out as the selected
                        // one.
                        taskAdapter = new TaskAdapter(items);
                        // The layout manager is set only here, so the list has none until the
                        // first successful load.
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        recyclerView.setAdapter(taskAdapter);
                        // An empty list shows the empty text and hides the RecyclerView; a
                        // non-empty list does the reverse, so exactly one of the two is visible.
                        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                        recyclerView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onFailed(EventError error) {
                        // A failed load shows the same empty state as an empty list, and also
                        // shows the error message.
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        showMessage(error.getMessage());
                    }
                });
    }

}
