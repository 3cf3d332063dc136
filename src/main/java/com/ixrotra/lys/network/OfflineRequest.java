/*
 * Describes one local database operation on a single table, runs it through DatabaseManager and
 * reports the outcome as a JSON string. The constructor fixes the table, then one init call picks
 * the operation and stores its arguments in shared fields, and executeRequest dispatches on that
 * choice. Calling several init methods keeps the last type, while fields set by earlier calls stay
 * in place.
 */
package com.ixrotra.lys.network;

import android.content.ContentValues;

import com.ixrotra.lys.database.DatabaseManager;

import org.json.JSONObject;

public class OfflineRequest extends RequestNetwork {

	/**
	 * Operation codes stored in _type; NONE means no init method has run, which executeRequest
	 * answers with a KO result.
	 */
	static final int REQUEST_QUERY_NONE = 0;
	static final int REQUEST_QUERY_SELECT = 1;
	static final int REQUEST_QUERY_RAW = 2;
	static final int REQUEST_QUERY_INSERT = 3;
	static final int REQUEST_QUERY_UPDATE = 4;
	static final int REQUEST_QUERY_DELETE = 5;
	
	private String _table;
	private int _type;
	private String[] _columns;
	private String _clause;
	private String[] _clauseArgs;
	private String _orderBy;
	private String _limit;
	private ContentValues _values;
	
	public OfflineRequest(final String a_table) {
		_table = a_table;
		_type = REQUEST_QUERY_NONE;
	}
	
	public void initSelectRequest(final String[] a_columns, final String a_clause, final String[] a_clauseArgs, final String a_orderBy, final int a_limit) {
		_type = REQUEST_QUERY_SELECT;
		_columns = a_columns;
		_clause = a_clause;
		_clauseArgs = a_clauseArgs;
		_orderBy = a_orderBy;
		// The int limit is stored as text, so 5 becomes "5".
		_limit = String.valueOf(a_limit);
	}
	
	public void initRawRequest(final String a_request, final String[] a_columns) {
		_type = REQUEST_QUERY_RAW;
		// The raw SQL goes in _clause and its arguments in _clauseArgs, reusing the fields of a
		// select.
		_clause = a_request;
		_clauseArgs = a_columns;
	}
	
	public void initInsertRequest(ContentValues a_values) {
		_type = REQUEST_QUERY_INSERT;
		_values = a_values;
	}
	
	public void initUpdateRequest(ContentValues a_values, final String a_clause, final String[] a_clauseArgs) {
		_type = REQUEST_QUERY_UPDATE;
		_values = a_values;
		_clause = a_clause;
		_clauseArgs = a_clauseArgs;
	}
	
	public void initDeleteRequest(final String a_clause, final String[] a_clauseArgs) {
		_type = REQUEST_QUERY_DELETE;
		_clause = a_clause;
		_clauseArgs = a_clauseArgs;
	}

	@Override
	protected String executeRequest() throws Exception {
		String ret = "";
		int nb = 0;
		switch (_type) {
			case REQUEST_QUERY_SELECT:
				JSONObject result = DatabaseManager.getInstance().select(_table, _columns, _clause, _clauseArgs, _orderBy, _limit);
				// A null result leaves ret as the empty string; otherwise a RESULT of NO_ERROR is
				// added to the object before it is serialized.
				if (result != null) {
					result.put("RESULT", "NO_ERROR");
					ret = result.toString();
				}
				break;
			case REQUEST_QUERY_RAW:
				result = DatabaseManager.getInstance().rawSelect(_clause, _clauseArgs, _table);
				if (result != null) {
					result.put("RESULT", "NO_ERROR");
					ret = result.toString();
				}
				break;
			case REQUEST_QUERY_INSERT:
				// Any insert return other than -1 counts as success.
				if (DatabaseManager.getInstance().insert(_table, _values) != -1L) {
					ret = "{\"RESULT\":\"OK\"}";
				} else {
					ret = "{\"RESULT\":\"KO\"}";
				}
				break;
			case REQUEST_QUERY_UPDATE:
				nb = DatabaseManager.getInstance().update(_table, _values, _clause, _clauseArgs);
				// Zero affected rows, for example when the clause matches nothing, reports KO just
				// like a failure.
				if (nb > 0) {
					ret = "{\"RESULT\":\"OK\"}";
				} else {
					ret = "{\"RESULT\":\"KO\"}";
				}
				break;
			case REQUEST_QUERY_DELETE:
				nb = DatabaseManager.getInstance().delete(_table, _clause, _clauseArgs);
				if (nb>0) {
					ret = "{\"RESULT\":\"OK\"}";
				} else {
					ret = "{\"RESULT\":\"KO\"}";
				}
				break;
			default:
				ret = "{\"RESULT\":\"KO\"}";
				break;
		}
		
		return ret;
	}
}
