/*
 * Three preparation outcomes: prepared, failed to prepare, or not prepared yet.
 */
package com.velvinor.android.constants;

public enum PreparationStatus {
	PREPARED, FAILED_TO_PREPARE, NOT_PREPARED
}
