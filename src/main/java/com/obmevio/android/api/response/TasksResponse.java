package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The game's task list and the page that explains the tasks.
 */
public class TasksResponse implements Serializable
{

	@SerializedName("game_task_url") private String gameTaskUrl;
	/**
	 * Null when the JSON has no "tasks"; no empty list is created.
	 */
	@SerializedName("tasks") private List<TaskItem> tasks;

	public String getGame_task_url()
	{
		return gameTaskUrl;
	}

	public List<TaskItem> getTasks()
	{
		return tasks;
	}
}
