// Billboard: ten vertical slats turn one after another from the first image to the second.
void main(){
float t=clamp(time/max(duration,0.0001),0.0,1.0);
vec2 uv=hlf_texcoord;
float n=10.0;
float slat=floor(uv.x*n);
float local=clamp(t*2.0-slat/n,0.0,1.0);
float f=fract(uv.x*n);
if(local<0.5){
float w=1.0-local*2.0;
float x=(f-0.5)/max(w,0.0001)+0.5;
if(x<0.0||x>1.0){gl_FragColor=vec4(0.0,0.0,0.0,1.0);}
else{gl_FragColor=texture2D(hl_images[0],vec2((slat+x)/n,uv.y));}
}else{
float w=local*2.0-1.0;
float x=(f-0.5)/max(w,0.0001)+0.5;
if(x<0.0||x>1.0){gl_FragColor=vec4(0.0,0.0,0.0,1.0);}
else{gl_FragColor=texture2D(hl_images[1],vec2((slat+x)/n,uv.y));}
}
}
