// Zoom in: the first image zooms toward its centre while the second fades in.
void main(){
float t=clamp(time/max(duration,0.0001),0.0,1.0);
vec2 uv=hlf_texcoord;
vec2 zuv=(uv-0.5)/(1.0+t)+0.5;
vec4 a=texture2D(hl_images[0],zuv);
vec4 b=texture2D(hl_images[1],uv);
gl_FragColor=mix(a,b,t*t);
}
