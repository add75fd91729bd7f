import com.mascotcapsule.micro3d.v3.Util3D;

import java.io.DataInputStream;

public class Slope 
{
	private float x1, y1, z1;
	private float x2, y2, z2;
	private Vector3 direction;
	public Slope(DataInputStream dis) 
	{
		try 
		{
			x1=dis.readShort();
			y1=dis.readShort();
			z1=dis.readShort();
			x2=dis.readShort();
			y2=dis.readShort();
			z2=dis.readShort();
			// The direction runs from the first point to the second, as read in that order.
			direction=new Vector3(x2-x1, y2-y1, z2-z1);
		}
		catch (Exception e) {}
	}
	public float getX(int end)
	{
		return end==0 ? x1 : x2;
	}
	public float getY(int end)
	{
		return end==0 ? y1 : y2;
	}
	public void projectPoint(int[] in, Vector3 result)
	{
		// The incoming vector keeps its length but is turned to run along the slope.
		float length=result.length();
		result.copy(direction);
		result.normalize();
		result.scale(length);
		float dx=x2-x1, dy=y2-y1;
		float segmentLength=Util3D.sqrt((int)(dx*dx+dy*dy));
		float px=in[0], py=in[1];
		// t is the projection parameter of the point onto the line in the XY plane; t 0 is the
		// first end, 1 the second. The squared length is rebuilt from an integer root, so it is
		// approximate.
		float t=((px-x1)*(x2-x1)+(py-y1)*(y2-y1))
		/ (segmentLength*segmentLength);
		in[0]=(int)(x1+t*dx);
		in[1]=(int)(y1+t*dy);
	}
}
