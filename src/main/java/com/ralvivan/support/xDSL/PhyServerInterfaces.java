package com.ralvivan.support.xDSL;

import android.os.Bundle;

import java.util.ArrayList;

/** What the xDSL manager asks of a chip's PHY server. */
public interface PhyServerInterfaces {

	void startPhyServer();

	void closeServer();

	ArrayList<Bundle> getdata(ConstsXdsl.EnumDataKinds enumDataKinds);
}
