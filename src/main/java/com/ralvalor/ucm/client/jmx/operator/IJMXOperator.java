/*
 * Callback pair taking map data for add-or-update and for delete events.
 */
package com.ralvalor.ucm.client.jmx.operator;

import java.util.Map;

public interface IJMXOperator {
	void onAddOrUpdate(Map<String, Object> data);

	void onDelete(Map<String, Object> data);
}
