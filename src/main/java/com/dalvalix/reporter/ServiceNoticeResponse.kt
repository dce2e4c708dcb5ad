/*
 * Carries one nullable message string, so a notice without text stays null.
 */
package com.dalvalix.reporter

data class ServiceNoticeResponse(
    val message: String?
)
