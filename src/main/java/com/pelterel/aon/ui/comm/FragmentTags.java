/*
 * Names the app's fragment screens and dialogs as enum tags, each followed by a comment giving its
 * ordinal, from 0 for BottomMenu to 55 for Message.
 */
package com.pelterel.aon.ui.comm;

/**
 * Inserting or reordering constants shifts the ordinal of every later one and makes the trailing
 * comments wrong; appending after Message leaves earlier ordinals unchanged.
 */
public enum FragmentTags {
	BottomMenu, // 0
	SecondBar, // 1
	ChatRoomList, // 2
	ChatDetails, // 3
	SecondaryNumberList, // 4
	ContactsList, // 5
	CallLog, // 6
	CallLogDetails, // 7
	RegisterNumber, // 8
	VerifyPin, // 9
	Agreement, // 10
	DialPad, // 11
	AddContact, // 12
	EditContact, // 13
	ViewContact, // 14
	AlertDialog, // 15
	LoadingDialog, // 16
	MainSettings, // 17
	Settings, // 18
	SettingsSubstatus, // 19
	SettingsLabel, // 20
	SettingsLanuage, // 21
	AddAon, // 22
	StepIndicator, // 23
	SetupSuccess, // 24
	ImportDeviceContacts, // 25
	RestoreDeviceContacts, // 26
	ChooseAon, // 27
	PaymentSuccess, // 28
	Payment, // 29
	CheckWalletBalance, // 30
	SettingsAccount, // 31
	DisposeAonFragment, // 32
	ExtendAonConfirmFragment, // 33
	DisposeAonConfirmFragment, // 34
	PaymentStart, // 35
	PaymentIntroduce, // 36
	SetupAonLabel, // 37
	TNC, // 38
	RoamingHelp, // 39
	ServiceFeeSummary, // 40
	PreSetupAonLabel, // 41
	ChooseAonContact, // 42
	QuickTour, // 43
	MainSettingsAbout, // 44
	DoneChooseFragment, // 45
	OTAContent, // 46
	TrialEntry, // 47
	TrialIntro, // 48
	TrialTNC, // 49
	TrialEnd, // 50
	PromotionCode, // 51
	PlanChoices, // 52
	PlanDetails, // 53
	UpgradeTrialSuccess, // 54
	Message, // 55

}
