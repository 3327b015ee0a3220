package com.abc.abc.getui;

import com.igexin.sdk.GTIntentService;

/**
 * Receives the push SDK's messages.
 */
public class IntentService extends GTIntentService {
}
