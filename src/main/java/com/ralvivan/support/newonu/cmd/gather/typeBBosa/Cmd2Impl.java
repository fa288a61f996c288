package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import com.ralvivan.support.newonu.cmd.gather.Cmd;

/** A registered command of the Broadcom-based ONU family. */
class Cmd2Impl extends Cmd {
}
