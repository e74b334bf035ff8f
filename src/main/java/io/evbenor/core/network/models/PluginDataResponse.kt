/*
 * Holds one decoded plugin record; since no property has a default, kotlinx.serialization fails on
 * input missing any key, and the timestamps are kept as unparsed strings.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class PluginDataResponse(
    val baseURL: String, 
    val createdAt: String, 
    val description: String, 
    val id: String, 
    val name: String, 
    val organizationId: String, 
    val picture: String, 
    val `private`: Boolean, 
    val published: Boolean, 
    val staggered: Boolean, 
    val tags: List<String>, 
    val type: String, 
    val updatedAt: String, 
)
