/*
 * Turns each call into an OnlineRequest addressed at SERVER_URL plus an endpoint name, with every
 * argument as a string parameter. newUserRequest adds the saved token, setPosition adds latitude
 * and longitude, and setUser writes every profile field. Numbers go through String.valueOf and
 * flags as "1" or "0". Nothing is sent here: the caller sets the callbacks and target and then
 * calls send.
 */
package com.ixrotra.lys.network;

import com.ixrotra.lys.object.User;
import com.ixrotra.lys.tool.Save;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;

/**
 * Builds one POST to the web service per request. Requests that act for the signed-in user carry
 * the token saved at login. The protocol (addresses, parameters, replies) is in stubs/README.md.
 */
public class OnlineRequestFactory extends RequestFactory {

	/**
	 * Base address of the web service, ending with "/". It defaults to this machine; runs and tests
	 * point it at the stand-in server.
	 */
	public static String SERVER_URL = "http://127.0.0.1:8080/";

	@Override
	public RequestNetwork requestLastFiveComment() {
		return newRequest("lastFiveComments");
	}

	@Override
	public RequestNetwork requestLastFiveTipsWithLocation(LatLng a_geoloc) {
		OnlineRequest request = newRequest("lastFiveTips");
		setPosition(request, a_geoloc);
		return request;
	}

	@Override
	public RequestNetwork requestLogin(String a_email, String a_password, String a_facebookID) {
		// All three values are always sent, empty ones included, whichever way the user signs in.
		OnlineRequest request = newRequest("login");
		request.setData("email", a_email);
		request.setData("pass", a_password);
		request.setData("facebook_id", a_facebookID);
		return request;
	}

	@Override
	public RequestNetwork requestNewPassword(String a_email) {
		OnlineRequest request = newRequest("newPassword");
		request.setData("email", a_email);
		return request;
	}

	@Override
	public RequestNetwork requestCreateAccountForUser(User a_user) {
		// Unlike requestUpdateUserInfos, this carries no token and always sends the avatar as
		// text, never as a file.
		OnlineRequest request = newRequest("createAccount");
		setUser(request, a_user);
		request.setData("avatar", a_user.getAvatar());
		return request;
	}

	/**
	 * A local picture is uploaded as a file in a multipart body; a URL or an empty avatar goes as
	 * text.
	 */
	@Override
	public RequestNetwork requestUpdateUserInfos(User a_user) {
		OnlineRequest request = newRequest("updateUserInfos");
		// The token is written before setUser, which sets no "token" key, so it stays in the
		// request.
		request.setData("token", Save.getInstance().getToken());
		setUser(request, a_user);
		String avatar = a_user.getAvatar();
		if (avatar != null && !avatar.startsWith("http") && new File(avatar).isFile()) {
			request.setBuildData("avatar", avatar);
			request.containsData = true;
		} else {
			request.setData("avatar", avatar);
		}
		return request;
	}

	@Override
	public RequestNetwork addToken(String a_project, String a_token, String a_platform, String a_lang, int a_model) {
		OnlineRequest request = newRequest("addToken");
		request.setData("project", a_project);
		request.setData("device_token", a_token);
		request.setData("platform", a_platform);
		request.setData("lang", a_lang);
		// The device model number is sent as its decimal text, for example 0 becomes "0".
		request.setData("model", String.valueOf(a_model));
		return request;
	}

	/**
	 * The channel ids go as one comma-separated parameter, e.g. {1, 2} as "1,2".
	 */
	@Override
	public RequestNetwork UpdateChannel(String a_project, String a_token, int[] a_tab) {
		OnlineRequest request = newRequest("updateChannel");
		request.setData("project", a_project);
		request.setData("device_token", a_token);
		// An empty array gives "". Each id after the first gets a leading comma, so {3} gives "3"
		// and {1, 2, 5} gives "1,2,5".
		String channels = "";
		for (int i = 0; i < a_tab.length; i++) {
			channels += (i > 0 ? "," : "") + a_tab[i];
		}
		request.setData("channels", channels);
		return request;
	}

	@Override
	public RequestNetwork requestFiveBestTip(LatLng a_geoloc) {
		OnlineRequest request = newRequest("fiveBestTips");
		setPosition(request, a_geoloc);
		return request;
	}

	@Override
	public RequestNetwork requestNbOfTipsEnjoyed() {
		// Carries only the token, so the count is for whoever that token belongs to.
		return newUserRequest("nbTipsEnjoyed");
	}

	@Override
	public RequestNetwork requestNbOfCommentsPosted() {
		return newUserRequest("nbCommentsPosted");
	}

	@Override
	public RequestNetwork requestStoreWithId(int a_storeId) {
		OnlineRequest request = newRequest("storeWithId");
		request.setData("id_magasin", String.valueOf(a_storeId));
		return request;
	}

	@Override
	public RequestNetwork requestCommentsWithStoreId(int a_storeId) {
		OnlineRequest request = newRequest("commentsWithStoreId");
		request.setData("id_magasin", String.valueOf(a_storeId));
		return request;
	}

	@Override
	public RequestNetwork requestSendComment(int a_storeId, String message, int note) {
		// The note goes under the "vote" key, as decimal text.
		OnlineRequest request = newUserRequest("sendComment");
		request.setData("id_magasin", String.valueOf(a_storeId));
		request.setData("message", message);
		request.setData("vote", String.valueOf(note));
		return request;
	}

	@Override
	public RequestNetwork requestTipsWithStoreId(int a_storeId) {
		// Unlike storeWithId and commentsWithStoreId, this endpoint is given the user's token.
		OnlineRequest request = newUserRequest("tipsWithStoreId");
		request.setData("id_magasin", String.valueOf(a_storeId));
		return request;
	}

	@Override
	public RequestNetwork requestToLikeTip(int a_tipId) {
		OnlineRequest request = newUserRequest("likeTip");
		request.setData("id_bon_plan", String.valueOf(a_tipId));
		return request;
	}

	@Override
	public RequestNetwork requestToEnjoyTip(int a_tipId) {
		OnlineRequest request = newUserRequest("enjoyTip");
		request.setData("id_bon_plan", String.valueOf(a_tipId));
		return request;
	}

	@Override
	public RequestNetwork requestToShareTip(int a_tipId) {
		// Unlike likeTip and enjoyTip, sharing sends no token.
		OnlineRequest request = newRequest("shareTip");
		request.setData("id_bon_plan", String.valueOf(a_tipId));
		return request;
	}

	@Override
	public RequestNetwork requestStoresWithDistance(int a_searchRadius, LatLng a_latLng) {
		OnlineRequest request = newRequest("storesWithDistance");
		request.setData("distance", String.valueOf(a_searchRadius));
		setPosition(request, a_latLng);
		return request;
	}

	@Override
	public RequestNetwork requestLastTipEnjoyed() {
		return newUserRequest("lastTipEnjoyed");
	}

	@Override
	public RequestNetwork requestLastCommentPosted() {
		return newUserRequest("lastCommentPosted");
	}

	@Override
	public RequestNetwork requestCommentsWithDistance(int a_searchRadius, LatLng a_latLng) {
		OnlineRequest request = newRequest("commentsWithDistance");
		request.setData("distance", String.valueOf(a_searchRadius));
		setPosition(request, a_latLng);
		return request;
	}

	/**
	 * A town, or homeWork (the user's home and work cities, hence the token), replaces the radius.
	 */
	@Override
	public RequestNetwork requestTipsWithDistance(int a_searchRadius, LatLng a_latLng, String favoriteCityNo, boolean isOnHomeWork) {
		// Distance and position are sent even when a town or homeWork is given, so every parameter
		// is always present.
		OnlineRequest request = newUserRequest("tipsWithDistance");
		request.setData("distance", String.valueOf(a_searchRadius));
		setPosition(request, a_latLng);
		request.setData("ville", favoriteCityNo);
		request.setData("home_work", isOnHomeWork ? "1" : "0");
		return request;
	}

	/**
	 * Bit b of a_categoryID selects category id b + 1. Town and homeWork work as for tips.
	 */
	@Override
	public RequestNetwork requestStoresWithCategories(int a_categoryID, int a_searchRadius, LatLng a_latLng, String favoriteCityNo, boolean isOnHomeWork) {
		// The mask is sent as one decimal number. For example 5 (binary 101) selects categories 1
		// and 3.
		OnlineRequest request = newUserRequest("storesWithCategories");
		request.setData("categories", String.valueOf(a_categoryID));
		request.setData("distance", String.valueOf(a_searchRadius));
		setPosition(request, a_latLng);
		request.setData("ville", favoriteCityNo);
		request.setData("home_work", isOnHomeWork ? "1" : "0");
		return request;
	}

	/**
	 * A mask of 0 searches every category.
	 */
	@Override
	public RequestNetwork requestStoresWithWords(int a_categories, int a_searchRadius, LatLng a_latlng, String a_sentence) {
		// Unlike the category search, this sends no token, town or homeWork.
		OnlineRequest request = newRequest("storesWithWords");
		request.setData("categories", String.valueOf(a_categories));
		request.setData("distance", String.valueOf(a_searchRadius));
		setPosition(request, a_latlng);
		request.setData("mots", a_sentence);
		return request;
	}

	// private

	private OnlineRequest newRequest(String a_address) {
		return new OnlineRequest(SERVER_URL + a_address);
	}

	private OnlineRequest newUserRequest(String a_address) {
		OnlineRequest request = newRequest(a_address);
		// The token is read when the request is built. A request built earlier and sent later
		// keeps the token of that moment.
		request.setData("token", Save.getInstance().getToken());
		return request;
	}

	private void setPosition(OnlineRequest a_request, LatLng a_latLng) {
		// A null LatLng throws NullPointerException here, while setLocation sends empty text for
		// one.
		a_request.setData("latitude", String.valueOf(a_latLng.latitude));
		a_request.setData("longitude", String.valueOf(a_latLng.longitude));
	}

	/**
	 * The app reads the server's "nom" into User's first name and "prenom" into its last name
	 * (ProcessLogin), so they are sent back the same way.
	 */
	private void setUser(OnlineRequest a_request, User a_user) {
		a_request.setData("email", a_user.getEmail());
		a_request.setData("pass", a_user.getPass());
		a_request.setData("facebook_id", a_user.getFacebookID());
		a_request.setData("nom", a_user.getFirstName());
		a_request.setData("prenom", a_user.getLastName());
		a_request.setData("dateOfBirth", a_user.dateOfBirthToString());
		a_request.setData("telephone", a_user.getPhoneNumber());
		// Work address fields reuse the home keys with a "_pro" suffix, and setLocation follows
		// the same pattern for coordinates.
		a_request.setData("rue", a_user.getHomeRue());
		a_request.setData("adresse", a_user.getHomeAddress());
		a_request.setData("cp", a_user.getHomeZipCode());
		a_request.setData("ville", a_user.getHomeCity());
		a_request.setData("rue_pro", a_user.getProRue());
		a_request.setData("adresse_pro", a_user.getProAddress());
		a_request.setData("cp_pro", a_user.getProZipCode());
		a_request.setData("ville_pro", a_user.getProCity());
		// An empty suffix writes latitude and longitude; "_pro" writes latitude_pro and
		// longitude_pro.
		setLocation(a_request, "", a_user.getLocationHome());
		setLocation(a_request, "_pro", a_user.getLocationPro());
	}

	/**
	 * An unknown location goes as empty text, as the server sends it back.
	 */
	private void setLocation(OnlineRequest a_request, String a_suffix, LatLng a_latLng) {
		a_request.setData("latitude" + a_suffix, a_latLng == null ? "" : String.valueOf(a_latLng.latitude));
		a_request.setData("longitude" + a_suffix, a_latLng == null ? "" : String.valueOf(a_latLng.longitude));
	}

}
