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
		float a=x2-x1, b=y2-y1;
		float a2b2=Util3D.sqrt((int)(a*a+b*b));
		float aa=in[0], bb=in[1];
		// ff is the projection parameter of the point onto the line in the XY plane; ff 0 is the
		// first end, 1 the second. The squared length is rebuilt from an integer root, so it is
		// approximate.
		float ff=((aa-x1)*(x2-x1)+(bb-y1)*(y2-y1))
		/ (a2b2*a2b2);
		in[0]=(int)(x1+ff*a);
		in[1]=(int)(y1+ff*b);
	}
}
