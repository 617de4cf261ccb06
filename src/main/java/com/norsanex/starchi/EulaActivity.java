package com.norsanex.starchi;

/**
 * Implemented by the activity which wants the EULA.
 */
interface EulaActivity {
}
