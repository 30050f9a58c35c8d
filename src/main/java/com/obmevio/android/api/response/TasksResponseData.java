package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's task states, as task/check-status returns them.
 */
public class TasksResponseData implements Parcelable
{

	@SerializedName("tasks") private List<TaskStatusItem> tasks;

	public List<TaskStatusItem> getTasks()
	{
		return tasks;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		// Each item is written as a Serializable; a null list is written as a marker that reads
		// back as nothing.
		dest.writeList( this.tasks );
	}

	private TasksResponseData( Parcel in )
	{
		this.tasks = new ArrayList<>();
		// The list is created first so readList can fill it; a null list therefore comes back
		// empty.
		in.readList( this.tasks, TaskStatusItem.class.getClassLoader() );
	}

	public static final Parcelable.Creator<TasksResponseData> CREATOR = new Parcelable.Creator<TasksResponseData>()
	{
		@Override
		public TasksResponseData createFromParcel( Parcel source )
		{
			return new TasksResponseData( source );
		}

		@Override
		public TasksResponseData[] newArray( int size )
		{
			return new TasksResponseData[size];
		}
	};
}
