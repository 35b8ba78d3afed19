/*
 * Stand-in for the Usercentrics SDK's com.usercentrics.sdk.services.tcf.interfaces.TCFSpecialPurpose, held by
 * SpecialPurposeProps; the tree reads none of its members.
 */
package com.usercentrics.sdk.services.tcf.interfaces

class TCFSpecialPurpose
