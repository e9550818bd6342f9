// Flash white: the first image fades to white, then the second comes out of white.
void main(){
float t=clamp(time/max(duration,0.0001),0.0,1.0);
vec4 a=texture2D(hl_images[0],hlf_texcoord);
vec4 b=texture2D(hl_images[1],hlf_texcoord);
vec3 c=t<0.5?mix(a.rgb,vec3(1.0),t*2.0):mix(vec3(1.0),b.rgb,t*2.0-1.0);
gl_FragColor=vec4(c,1.0);
}
