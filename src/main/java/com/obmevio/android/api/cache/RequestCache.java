/*
 * Keeps requests as JSON files under the app cache directory and resends them one at a time on a
 * Handler timer. storeRequest writes a file named by the RetryableEntry carried as the request tag
 * and adds that entry to a sorted set. scheduleRun posts run 30 seconds later; run takes the entry
 * with the smallest key, rebuilds it as a form-encoded POST and enqueues it on the shared HTTP
 * client. The callback either removes the entry through removeEntry, which reschedules, or
 * reschedules directly, so the timer keeps running while entries remain.
 */
package com.obmevio.android.api.cache;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.obmevio.android.GsonHolder;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ServiceManager;
import com.obmevio.android.api.services.SignatureInterceptor;
import com.obmevio.android.utility.FileNameUtils;
import com.obmevio.android.utility.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RequestCache implements Runnable
{
	private static final MediaType FORM_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded");

	private File cacheDir;

	/**
	 * Ordered by cache key, so first() picks the lexicographically smallest key, and two entries
	 * with the same key count as one. The synchronized wrapper matters because removeEntry also
	 * runs on OkHttp callback threads.
	 */
	private SortedSet<RetryableEntry> entries = Collections.synchronizedSortedSet( new TreeSet<RetryableEntry>() );

	/**
	 * Bound to the Looper of the constructing thread, so run and every reschedule execute on that
	 * thread.
	 */
	private Handler handler = new Handler();

	public RequestCache( Context context )
	{
		cacheDir = new File( context.getCacheDir(), "Request" );
		if( !cacheDir.exists() )
		{
			cacheDir.mkdir();
		}

		// Rebuilds the pending set from files left by earlier sessions. Each restored entry starts
		// with a retry count of zero.
		for( File file : cacheDir.listFiles() )
		{
			if( file.getName().endsWith( ".wglog" ) )
			{
				entries.add( new RetryableEntry( FileNameUtils.removeExtension( file.getName() ) ) );
			}
		}
	}

	private File getEntryFile( String cacheKey )
	{
		return new File( cacheDir, cacheKey + ".wglog" );
	}

	/**
	 * The request tag must be a RetryableEntry, whose key names the file. Only the URL and the
	 * body text are stored, so the method and headers are not kept.
	 */
	public void storeRequest( Request request )
	{
		CachedRequest cachedRequest = new CachedRequest.Builder().setUrl( request.url().toString() ).setBody( StringUtils.bodyToString( request ) ).build();
		try
		{
			RetryableEntry entry = (RetryableEntry) request.tag();
			File file = getEntryFile( entry.getCacheKey() );
			try( FileOutputStream outputStream = new FileOutputStream( file ) )
			{
				outputStream.write( GsonHolder.gson.toJson( cachedRequest ).getBytes() );
			}
			Log.d( "WgCache", "store file=" + file.getName() );
			// The entry joins the set only after the file is written, so a failed write leaves
			// nothing for run to retry. Storing does not schedule a run by itself.
			entries.add( entry );
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * A null tag or a tag of another type skips the deletion, but a run is still scheduled in
	 * every case.
	 */
	public void removeEntry( Object tag )
	{
		if( tag != null && tag instanceof RetryableEntry )
		{
			File file = getEntryFile( ( (RetryableEntry) tag ).getCacheKey() );
			if( file.exists() )
			{
				Log.d( "WgCache", "delete file=" + file.getName() );
				file.delete();
			}

			entries.remove( tag );
		}

		scheduleRun();
	}

	public void scheduleRun()
	{
		// Removing any pending post first keeps at most one run queued. Repeated calls push the
		// next run back to 30 seconds after the latest call.
		handler.removeCallbacks( this );
		handler.postDelayed( this, 30000L );
	}

	@Override
	public void run()
	{
		if( entries.isEmpty() )
		{
			return;
		}

		// tryRetry counts this attempt; on the sixth call it returns false, and the entry is
		// dropped together with its file.
		RetryableEntry entry = entries.first();
		if( !entry.tryRetry() )
		{
			removeEntry( entry );
			return;
		}
		File file = getEntryFile( entry.getCacheKey() );
		if( !file.exists() )
		{
			Log.d( "WgCache", file.getName() + " is not exist." );
			removeEntry( entry );
			return;
		}

		Log.d( "WgCache", "retry=" + entry.getRetryCount() + ", " + entry.getCacheKey() );

		// de-serialized from file
		Request request;
		try
		{
			// Any failure to read or parse the file discards the entry instead of retrying it.
			CachedRequest cachedRequest = GsonHolder.gson.fromJson( FileNameUtils.readFile( file ), CachedRequest.class );
			// The entry is attached again as the tag so the response handler can find it through
			// response.request().tag().
			request = new Request.Builder().url( cachedRequest.getUrl() ).post( RequestBody.create( FORM_MEDIA_TYPE, cachedRequest.getBody() ) ).tag( entry ).build();
		}
		catch( Exception ex )
		{
			Log.d( "WgCache", "Parse request failed" );
			removeEntry( entry );
			return;
		}

		// retry request
		ServiceManager.getInstance().getHttpClient().newCall( request ).enqueue( new Callback()
		{
			@Override
			public void onFailure( Call call, IOException e )
			{
				Log.e( "WgCache", e.getMessage(), e );
				scheduleRun();
			}

			/** Set once the request was resent after a token refresh. */
			private boolean resent;

			@Override
			public void onResponse( Call call, Response response ) throws IOException
			{
				// A body that does not parse into an ApiResponse ends in the outer catch, which
				// reschedules.
				String responseString = response.body().string();
				try
				{
					ApiResponse apiResponse = GsonHolder.gson.fromJson( responseString, ApiResponse.class );
					// Reading the tag from the response's request also works for the cloned call,
					// which carries the same request.
					Object tag = response.request().tag();
					if( apiResponse.isSuccess() )
					{
						removeEntry( tag );
						return;
					}
					switch( apiResponse.getErrorCode() )
					{
						// The same call is cloned and enqueued with this callback once, after the
						// token refresh; if that throws, or the resent call gets 1006 again, the entry
						// waits for the next scheduled run.
						case 1006:
						{
							// refresh, then send the same request again
							try
							{
								if( !resent )
								{
									SignatureInterceptor.refreshAccessToken();
									resent = true;
									call.clone().enqueue( this );
									return;
								}
							}
							catch( Exception ex )
							{
							}
							scheduleRun();
							return;
						}
						// These two codes remove the entry and its file with no further attempts.
						case 1357:
						case 1363:
						{
							removeEntry( tag );
							return;
						}
						// Any other code keeps the entry for the next run, and that run counts
						// toward the five-attempt limit.
						default:
						{
							scheduleRun();
						}
					}
				}
				catch( Exception ex )
				{
					ex.printStackTrace();
					scheduleRun();
				}
			}
		} );
	}

	public boolean hasPending()
	{
		return !entries.isEmpty();
	}

	/**
	 * Empties the set and deletes every .wglog file but leaves any queued run in place; that run
	 * finds the set empty and returns.
	 */
	public void clearAll()
	{
		Log.d( "WgCache", "Request cache clear." );
		entries.clear();

		File[] files = cacheDir.listFiles();
		if( files != null )
		{
			for( File file : files )
			{
				if( file.getName().endsWith( ".wglog" ) )
				{
					file.delete();
				}
			}
		}
	}
}
