/*
 * Holds the KOL invitation data a response returns: association records, aggregate statistics, a
 * share URL and the invite code, extending BaseResponse.
 */
package com.quavoria.dama.models

data class KolRecordRespone(
                            val invitation_code_association_record_list: List<InvitationCodeAssociationRecord>,
                            val statistical_data: StatisticalData,
                            val invitation_code_share_url: String,
                            val kol_invite_code: String) : BaseResponse()
