/*
 * Request body that nests one Command under the JSON key Info; it has no getter.
 */
package com.prisator.api.server;

import com.google.gson.annotations.SerializedName;
import com.prisator.api.model.Command;

class BodyCommands extends BodyAbstract {

    @SerializedName("Info")
    private Command command;

    /* package */ BodyCommands(Command command) {
        this.command = command;
    }
}
