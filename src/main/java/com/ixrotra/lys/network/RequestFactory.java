/*
 * Declares one builder per web-service call. In OnlineRequestFactory each builder returns a
 * request that is built but not yet sent, which the caller completes with callbacks and a target
 * before calling send, as InscriptionActivity does. Parameter rules below are those the online
 * builder applies.
 */
package com.ixrotra.lys.network;

import com.ixrotra.lys.object.User;
import com.google.android.gms.maps.model.LatLng;

/**
 * Builds the request for each call of RequestManager. OnlineRequestFactory sends them to the web
 * service; OfflineRequestFactory builds none.
 */
public abstract class RequestFactory {

	public abstract RequestNetwork requestLastFiveComment();

	public abstract RequestNetwork requestLastFiveTipsWithLocation(LatLng a_geoloc);

	/**
	 * Takes an e-mail and password, or a Facebook id. The online builder sends all three whatever
	 * is empty.
	 */
	public abstract RequestNetwork requestLogin(String a_email, String a_password, String a_facebookID);

	public abstract RequestNetwork requestNewPassword(String a_email);

	/**
	 * Reads every profile field and the avatar from the User given.
	 */
	public abstract RequestNetwork requestCreateAccountForUser(User a_user);

	public abstract RequestNetwork requestUpdateUserInfos(User a_user);

	/**
	 * a_model is sent as decimal text, next to the device token, platform and language.
	 */
	public abstract RequestNetwork addToken(String a_project, String a_token, String a_platform, String a_lang, int a_model);

	/**
	 * a_tab holds channel ids, joined with commas in array order.
	 */
	public abstract RequestNetwork UpdateChannel(String a_project, String a_token, int[] a_tab);

	public abstract RequestNetwork requestFiveBestTip(LatLng a_geoloc);

	public abstract RequestNetwork requestNbOfTipsEnjoyed();

	public abstract RequestNetwork requestNbOfCommentsPosted();

	public abstract RequestNetwork requestStoreWithId(int a_storeId);

	public abstract RequestNetwork requestCommentsWithStoreId(int a_storeId);

	/**
	 * note is the rating sent with the message.
	 */
	public abstract RequestNetwork requestSendComment(int a_storeId, String message, int note);

	public abstract RequestNetwork requestTipsWithStoreId(int a_storeId);

	public abstract RequestNetwork requestToLikeTip(int a_tipId);

	public abstract RequestNetwork requestToEnjoyTip(int a_tipId);

	public abstract RequestNetwork requestToShareTip(int a_tipId);

	public abstract RequestNetwork requestStoresWithDistance(int a_searchRadius, LatLng a_latLng);

	public abstract RequestNetwork requestLastTipEnjoyed();

	public abstract RequestNetwork requestLastCommentPosted();

	public abstract RequestNetwork requestCommentsWithDistance(int a_searchRadius, LatLng a_latLng);

	/**
	 * favoriteCityNo is passed through as text and isOnHomeWork as a flag, both alongside the
	 * radius and position.
	 */
	public abstract RequestNetwork requestTipsWithDistance(int a_searchRadius, LatLng a_latLng, String favoriteCityNo, boolean isOnHomeWork);

	/**
	 * a_categoryID is a bit mask of categories, like a_categories in requestStoresWithWords, not a
	 * single id.
	 */
	public abstract RequestNetwork requestStoresWithCategories(int a_categoryID, int a_searchRadius, LatLng a_latLng, String favoriteCityNo, boolean isOnHomeWork);

	public abstract RequestNetwork requestStoresWithWords(int a_categories, int a_searchRadius, LatLng a_latlng, String a_sentence);

}
