package com.security.supervpn.loading;

// Never started: only IdleNotification's never-taken branch names this class.
public class LoadingActivity extends android.app.Activity {}
