/*
 * Supplies the offline variant of the request factory, where every request method returns null
 * instead of building a RequestNetwork. Locations, ids, user data and search radii are accepted
 * only to match the overridden signatures and are never read. Callers that switch to this factory
 * get no request object for any operation, so code that executes or configures the returned
 * request must check for null first.
 */
package com.ixrotra.lys.network;

import com.ixrotra.lys.object.User;
import com.google.android.gms.maps.model.LatLng;

public class OfflineRequestFactory extends RequestFactory {
	
	/**
	 * Returns null, as does every method below, whatever arguments are passed.
	 */
	@Override
	public RequestNetwork requestLastFiveComment() {
		return null;
	}

	@Override
	public RequestNetwork requestLastFiveTipsWithLocation(LatLng a_geoloc) {
		return null;
	}
	
	@Override
	public RequestNetwork requestLogin(String a_email, String a_password, String a_facebookID) {
		return null;
	}
	
	@Override
	public RequestNetwork requestNewPassword(String a_email) {
		return null;
	}

	@Override
	public RequestNetwork requestCreateAccountForUser(User a_user) {
		return null;
	}

	@Override
	public RequestNetwork requestUpdateUserInfos(User a_user) {
		return null;
	}

	/**
	 * The token, platform, language and model values are dropped and null is returned.
	 */
	@Override
	public RequestNetwork addToken(String a_project, String a_token, String a_platform, String a_lang, int a_model) {
		return null;
	}
	
	@Override
	public RequestNetwork UpdateChannel(String a_project, String a_token, int[] a_tab) {
		return null;
	}

	@Override
	public RequestNetwork requestFiveBestTip(LatLng a_geoloc) {
		return null;
	}

	@Override
	public RequestNetwork requestNbOfTipsEnjoyed() {
		return null;
	}

	@Override
	public RequestNetwork requestNbOfCommentsPosted() {
		return null;
	}

	@Override
	public RequestNetwork requestStoreWithId(int a_storeId) {
		return null;
	}

	@Override
	public RequestNetwork requestCommentsWithStoreId(int a_storeId) {
		return null;
	}

	@Override
	public RequestNetwork requestSendComment(int a_storeId, String message, int note) {
		return null;
	}

	@Override
	public RequestNetwork requestTipsWithStoreId(int a_storeId) {
		return null;
	}

	@Override
	public RequestNetwork requestToLikeTip(int a_tipId) {
		return null;
	}

	@Override
	public RequestNetwork requestToEnjoyTip(int a_tipId) {
		return null;
	}

	@Override
	public RequestNetwork requestToShareTip(int a_tipId) {
		return null;
	}

	@Override
	public RequestNetwork requestStoresWithDistance(int a_searchRadius, LatLng a_latLng) {
		return null;
	}

	@Override
	public RequestNetwork requestLastTipEnjoyed() {
		return null;
	}

	@Override
	public RequestNetwork requestLastCommentPosted() {
		return null;
	}

	@Override
	public RequestNetwork requestCommentsWithDistance(int a_searchRadius, LatLng a_latLng) {
		return null;
	}

	/**
	 * The favorite city and home/work flag have no effect here, since nothing is built.
	 */
	@Override
	public RequestNetwork requestTipsWithDistance(int a_searchRadius, LatLng a_latLng, String favoriteCityNo, boolean isOnHomeWork) {
		return null;
	}

	@Override
	public RequestNetwork requestStoresWithCategories(int a_categoryID, int a_searchRadius, LatLng a_latLng, String favoriteCityNo, boolean isOnHomeWork) {
		return null;
	}

	@Override
	public RequestNetwork requestStoresWithWords(int a_categories, int a_searchRadius, LatLng a_latlng, String a_sentence) {
		return null;
	}
	
}
