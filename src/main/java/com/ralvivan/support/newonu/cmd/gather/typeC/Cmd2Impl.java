package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.newonu.cmd.gather.Cmd;

/**
 * The Cmd entry the C family's commands register.
 */
class Cmd2Impl extends Cmd {
}
