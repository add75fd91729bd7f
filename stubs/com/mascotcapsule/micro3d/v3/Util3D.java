/*
 * Stand-in for MascotCapsule Micro3D v3's Util3D, which no registry serves. It holds only the
 * member this game calls, written from its callers.
 */
package com.mascotcapsule.micro3d.v3;

public class Util3D
{
	/**
	 * Integer square root: the largest root with root*root <= value, 0 for values below 1.
	 */
	public static int sqrt(int value)
	{
		int root=0;
		for(int bit=1<<15;bit>0;bit>>=1)
		{
			if((long)(root|bit)*(root|bit)<=value) root|=bit;
		}
		return root;
	}
}
