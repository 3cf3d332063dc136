/*
 * Keeps one process-wide request entry point whose request methods all hand back a RequestNetwork
 * built by whichever factory is current. On construction it registers itself with NetworkManager
 * as a network-state observer. Each state notification swaps the factory between an online and an
 * offline implementation. Callers therefore go through getInstance and then one request method,
 * and the factory in place at that moment decides which kind of request they receive. Every
 * request method passes its arguments unchanged to the factory and returns its result as is.
 */
package com.ixrotra.lys.network;

import android.content.Context;
import android.net.NetworkInfo;

import com.ixrotra.lys.object.User;
import com.google.android.gms.maps.model.LatLng;

public class RequestManager implements NetworkStateObserver
{
	/**
	 * Created lazily by getInstance and kept for the life of the process, so the observer
	 * registration happens at most once.
	 */
	private static RequestManager instance = null;
	/**
	 * Read by every request method and replaced whole on each network notification; requests
	 * already returned keep whatever factory built them.
	 */
	private RequestFactory requestFactory = null;

	/**
	 * Starts with the online factory whatever the real connection state is, until the first
	 * notification arrives.
	 */
	private RequestManager()
	{
		// Registering here ties the observer to the single instance; a second instance would also
		// be registered and receive notifications.
		NetworkManager.getInstance().addObserver(this);
		requestFactory = new OnlineRequestFactory();
	}

	/**
	 * The class-level lock keeps two threads from each seeing null and building, and registering,
	 * separate managers.
	 */
	public synchronized static RequestManager getInstance()
	{
		if (instance == null)
		{
			instance = new RequestManager();
		}

		return instance;
	}

	/**
	 * A null NetworkInfo is treated as offline, and a connection that is still being set up
	 * already counts as online.
	 */
	@Override
	public void networkStateChanged(Context context, NetworkInfo networkInfo)
	{
		if(networkInfo != null && networkInfo.isConnectedOrConnecting())
		{
			this.requestFactory = new OnlineRequestFactory();
		}
		else
		{
			this.requestFactory = new OfflineRequestFactory();
		}
	}

	/**
	 * Like the methods below, this takes no parameters of its own choosing; the factory alone
	 * decides how the request is built.
	 */
	public RequestNetwork requestLastFiveComment()
	{
		return this.requestFactory.requestLastFiveComment();
	}

	public RequestNetwork requestLastFiveTipsWithLocation(LatLng a_geoloc)
	{
		return this.requestFactory.requestLastFiveTipsWithLocation(a_geoloc);
	}

	public RequestNetwork requestFiveBestTip(LatLng a_geoloc)
	{
		return this.requestFactory.requestFiveBestTip(a_geoloc);
	}

	/**
	 * All three credentials go through as given, including nulls; which ones must be set is up to
	 * the factory.
	 */
	public RequestNetwork requestLogin(String a_email, String a_password, String a_facebookID )
	{
		return this.requestFactory.requestLogin(a_email, a_password, a_facebookID);
	}

	public RequestNetwork requestNewPassword(String a_email)
	{
		return this.requestFactory.requestNewPassword(a_email);
	}

	public RequestNetwork requestCreateAccountForUser(User a_user)
	{
		return this.requestFactory.requestCreateAccountForUser(a_user);
	}

	public RequestNetwork requestUpdateUserInfos(User a_user)
	{
		return this.requestFactory.requestUpdateUserInfos(a_user);
	}

	public RequestNetwork requestNbOfTipsEnjoyed()
	{
		return this.requestFactory.requestNbOfTipsEnjoyed();
	}

	public RequestNetwork requestNbOfCommentsPosted()
	{
		return this.requestFactory.requestNbOfCommentsPosted();
	}

	public RequestNetwork requestStoreWithId(int a_storeId)
	{
		return this.requestFactory.requestStoreWithId(a_storeId);
	}

	public RequestNetwork requestCommentsWithStoreId(int a_storeId)
	{
		return this.requestFactory.requestCommentsWithStoreId(a_storeId);
	}

	public RequestNetwork requestSendComment(int a_storeId, String message, int note)
	{
		return this.requestFactory.requestSendComment(a_storeId, message, note);
	}

	public RequestNetwork requestTipsWithStoreId(int a_storeId)
	{
		return this.requestFactory.requestTipsWithStoreId(a_storeId);
	}

	public RequestNetwork requestToLikeTip(int a_tipId)
	{
		return this.requestFactory.requestToLikeTip(a_tipId);
	}

	public RequestNetwork requestToEnjoyTip(int a_tipId)
	{
		return this.requestFactory.requestToEnjoyTip(a_tipId);
	}

	public RequestNetwork requestToShareTip(int a_tipId)
	{
		return this.requestFactory.requestToShareTip(a_tipId);
	}

	/**
	 * town and homeWork reach the factory untouched alongside the radius and position.
	 */
	public RequestNetwork requestTipsWithDistance(int a_searchRadius, LatLng a_latLng,String town,boolean homeWork)
	{
		return this.requestFactory.requestTipsWithDistance(a_searchRadius, a_latLng,town,homeWork);
	}

	public RequestNetwork requestCommentsWithDistance(int a_searchRadius, LatLng a_latLng)
	{
		return this.requestFactory.requestCommentsWithDistance(a_searchRadius, a_latLng);
	}

	public RequestNetwork requestStoresWithDistance(int a_searchRadius, LatLng a_latLng)
	{
		return this.requestFactory. requestStoresWithDistance(a_searchRadius, a_latLng);
	}

	public RequestNetwork requestLastTipEnjoyed()
	{
		return this.requestFactory.requestLastTipEnjoyed();
	}

	public RequestNetwork requestLastCommentPosted()
	{
		return this.requestFactory.requestLastCommentPosted();
	}

	/**
	 * a_categories is forwarded as a single int, in first position before the radius.
	 */
	public RequestNetwork requestStoresWithCategories(int a_categories,int a_searchRadius, LatLng a_latLng,String town,boolean homeWork)
	{
		return this.requestFactory.requestStoresWithCategories(a_categories,a_searchRadius, a_latLng,town,homeWork);
	}

	public RequestNetwork requestStoresWithWords(int a_categories,int a_searchRadius, LatLng a_latLng,String sentence)
	{
		return this.requestFactory.requestStoresWithWords(a_categories,a_searchRadius, a_latLng,sentence);
	}

	/**
	 * The five token fields are passed in the same order the factory method declares them.
	 */
	public RequestNetwork addToken(String project, String token, String platform, String lang, int model)
	{
		return this.requestFactory.addToken(project, token, platform, lang, model);
	}
	/**
	 * The tab array reference itself is passed on, so later changes by the caller are visible to
	 * the factory's request.
	 */
	public RequestNetwork UpdateChannel(String project, String token, int[] tab)
	{
		return this.requestFactory.UpdateChannel(project, token, tab);
	}


}
