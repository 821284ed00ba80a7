/*
 * IOException subtype with no members, so it is told apart only by type.
 */
package com.torrevel.player;

import java.io.IOException;

public final class PlayerException extends IOException {
}
