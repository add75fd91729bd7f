/*
 * Mutable float 3D vector whose operations overwrite this instance. Lengths use Util3D.sqrt on a
 * truncated int, so short vectors lose precision.
 */
import com.mascotcapsule.micro3d.v3.Util3D;

public class Vector3 
{
	public float x, y, z;
	public Vector3()
	{x=y=z=0;}
	public Vector3(float _x, float _y, float _z)
	{set(_x, _y, _z);}
	public void set(float _x, float _y, float _z)
	{x=_x;y=_y;z=_z;}
	public void copy(Vector3 _v)
	{x=_v.x;y=_v.y;z=_v.z;}
	public void cross(Vector3 _o)
	{
		float fX=y*_o.z-z*_o.y;
		float fY=z*_o.x-x*_o.z;
		float fZ=x*_o.y-y*_o.x;
		x=fX;
		y=fY;
		z=fZ;
	}
	public float dot(Vector3 _v)
	{return x*_v.x+y*_v.y+z*_v.z;}
	public void add(Vector3 _v)
	{x+=_v.x;y+=_v.y;z+=_v.z;}
	public void subtract(Vector3 _v)
	{x-=_v.x;y-=_v.y;z-=_v.z;}
	public void scale(float _s)
	{x*=_s;y*=_s;z*=_s;}
	public void normalizeScaled() 
	{
		// Scaled by 20 before the integer square root so the truncation of the length loses less
		// precision; the result still has length near 1.
		this.x*=20; this.y*=20; this.z*=20;
		float a=x*x+y*y+z*z;
		float length=Util3D.sqrt((int)a);
		if(length==0) length=1;
		this.x/=length; this.y/=length; this.z/=length;
	}
	public void normalize()
	{
		float a=x*x+y*y+z*z;
		if(a==0) a=1; 
		else
		{
			// Doubles small vectors until the squared length reaches 4096 and halves large ones to
			// keep the int cast in range. A zero vector gets a=1 and stays zero.
			while(a<4096) { this.x*=2; this.y*=2; this.z*=2; a=x*x+y*y+z*z; }
		}
		while(a>1e7f) { this.x*=0.5f; this.y*=0.5f; this.z*=0.5f; a=x*x+y*y+z*z; }
		float length=Util3D.sqrt((int)a);
		this.x/=length; this.y/=length; this.z/=length;
	}
	public float length()
	{
		return Util3D.sqrt((int)(x*x+y*y+z*z));
	}
}
