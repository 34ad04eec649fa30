/*
 * Three states that WebviewGoBackController.visitTo moves between while it tracks one host.
 */
package com.example.msi.platformforup.tools;

public enum VisitState {
    NORMAL,
    VISITING_SPECIFIC_HOST,
    EXITED_SPECIFIC_HOST,
}
