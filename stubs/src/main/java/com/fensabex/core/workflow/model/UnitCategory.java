// Stand-in of the workflow host: the categories a unit is listed under.
package com.fensabex.core.workflow.model;

public enum UnitCategory {
	CORE, DATA, DATABASE, DEPRECATED, EVENT, FILE, FLOW_CONTROL, MATH, MOVIE, STRING, SYSTEM
}
