package com.ralvivan.support.newonu.cmd.gather;

import com.ralvivan.support.newonu.cmd.manager.CommandManager;

import java.text.ParseException;

/** A command of an ONU family: registers itself, builds its CLI text and reads the reply. */
public interface ICommand {

    void register(CommandManager commandManager);

    <V> V parse(String str) throws ParseException;

    String genCmd(Object... obj);
}
